/*
 * Wraps AppViewModel.signOut in a () -> Unit object, so the blocked screen can take it as its
 * onSignOut lambda.
 */
package id.ixvarel.cashtermax

import id.ixvarel.cashtermax.app.AppViewModel

/**
 * Implements () -> Unit and makes the same signOut call as SignOutAction.
 */
internal class AccessBlockedSignOutAction(
    private val viewModel: AppViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.signOut()
    }
}

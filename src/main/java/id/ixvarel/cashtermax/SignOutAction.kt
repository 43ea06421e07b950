/*
 * Wraps AppViewModel.signOut as a () -> Unit callback that takes no arguments.
 */
package id.ixvarel.cashtermax

import id.ixvarel.cashtermax.app.AppViewModel

internal class SignOutAction(
    private val viewModel: AppViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.signOut()
    }
}

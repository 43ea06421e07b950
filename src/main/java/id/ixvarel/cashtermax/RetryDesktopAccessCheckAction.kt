/*
 * Turns AppViewModel.retryDesktopAccessCheck into a () -> Unit callback, and each call delegates
 * exactly once.
 */
package id.ixvarel.cashtermax

import id.ixvarel.cashtermax.app.AppViewModel

internal class RetryDesktopAccessCheckAction(
    private val viewModel: AppViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.retryDesktopAccessCheck()
    }
}

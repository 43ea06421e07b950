/*
 * Turns AppViewModel.retryProcessBlockedEntitlementCheck into a () -> Unit callback, and each call
 * delegates exactly once.
 */
package id.ixvarel.cashtermax

import id.ixvarel.cashtermax.app.AppViewModel

internal class RetryProcessBlockedEntitlementCheckAction(
    private val viewModel: AppViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.retryProcessBlockedEntitlementCheck()
    }
}

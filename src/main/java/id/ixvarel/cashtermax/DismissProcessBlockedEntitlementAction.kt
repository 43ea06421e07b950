/*
 * Exposes AppViewModel.dismissProcessBlockedEntitlement as a plain () -> Unit callback for code
 * that expects a function.
 */
package id.ixvarel.cashtermax

import id.ixvarel.cashtermax.app.AppViewModel

internal class DismissProcessBlockedEntitlementAction(
    private val viewModel: AppViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.dismissProcessBlockedEntitlement()
    }
}

/*
 * Wraps AppViewModel.syncItemsInBackgroundAfterItemChange as a () -> Unit callback that delegates
 * without added logic.
 */
package id.ixvarel.cashtermax

import id.ixvarel.cashtermax.app.AppViewModel

internal class SyncItemsInBackgroundAfterItemChangeAction(
    private val viewModel: AppViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.syncItemsInBackgroundAfterItemChange()
    }
}

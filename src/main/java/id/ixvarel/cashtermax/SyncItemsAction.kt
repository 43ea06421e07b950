/*
 * Wraps AppViewModel.syncItems as a () -> Unit callback that takes no arguments.
 */
package id.ixvarel.cashtermax

import id.ixvarel.cashtermax.app.AppViewModel

internal class SyncItemsAction(
    private val viewModel: AppViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.syncItems()
    }
}

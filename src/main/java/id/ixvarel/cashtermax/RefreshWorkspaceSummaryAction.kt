/*
 * Turns AppViewModel.refreshWorkspaceSummary into a () -> Unit callback object with no added
 * logic.
 */
package id.ixvarel.cashtermax

import id.ixvarel.cashtermax.app.AppViewModel

internal class RefreshWorkspaceSummaryAction(
    private val viewModel: AppViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.refreshWorkspaceSummary()
    }
}

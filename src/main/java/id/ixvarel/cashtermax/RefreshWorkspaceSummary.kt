/*
 * Adapts the model's workspace summary refresh into a plain no-argument callback.
 */
package id.ixvarel.cashtermax

import id.ixvarel.cashtermax.app.AppViewModel

private class RefreshWorkspaceSummary(
    private val model: AppViewModel,
) : () -> Unit {
    override fun invoke() {
        model.refreshWorkspaceSummary()
    }
}

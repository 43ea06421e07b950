/*
 * Adapts the model's post-sale background item sync into a plain no-argument callback.
 */
package id.ixvarel.cashtermax

import id.ixvarel.cashtermax.app.AppViewModel

private class SyncItemsInBackgroundAfterSale(
    private val model: AppViewModel,
) : () -> Unit {
    override fun invoke() {
        model.syncItemsInBackgroundAfterSale()
    }
}

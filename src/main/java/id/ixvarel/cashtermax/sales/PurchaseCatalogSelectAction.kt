/*
 * Wraps one catalog item into a no-argument action. When invoked, it hands that item, the add-item
 * callback and the pending scanner text state to finishPurchaseCatalogSelection.
 */
package id.ixvarel.cashtermax.sales

import androidx.compose.runtime.MutableState

internal class PurchaseCatalogSelectAction(
    private val item: PurchaseCatalogItem,
    private val onAddItem: (PurchaseCatalogItem) -> Unit,
    private val pendingScannerSubmit: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        finishPurchaseCatalogSelection(onAddItem, pendingScannerSubmit, item)
    }
}

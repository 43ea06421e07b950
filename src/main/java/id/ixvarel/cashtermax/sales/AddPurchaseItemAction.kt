/*
 * Function object that passes a chosen catalog item to viewModel.addItem.
 */
package id.ixvarel.cashtermax.sales

private class AddPurchaseItemAction(
    private val viewModel: PurchaseViewModel,
) : (PurchaseCatalogItem) -> Unit {
    override fun invoke(item: PurchaseCatalogItem) {
        viewModel.addItem(item)
    }
}

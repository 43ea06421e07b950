/*
 * Wraps the view model as a no-argument function that adds a multi-price row.
 */
package id.ixvarel.cashtermax.sales

private class AddMultiPriceRowReference(private val receiver: ItemManagementViewModel) : () -> Unit {
    override fun invoke() {
        receiver.addMultiPriceRow()
    }
}

/*
 * Wraps the view model as a no-argument function that adds a wholesale price row.
 */
package id.ixvarel.cashtermax.sales

private class AddWholesalePriceRowReference(private val receiver: ItemManagementViewModel) : () -> Unit {
    override fun invoke() {
        receiver.addWholesalePriceRow()
    }
}

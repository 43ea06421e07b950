/*
 * Wraps the view model as an Int callback; the row index goes unchecked to
 * removeWholesalePriceRow.
 */
package id.ixvarel.cashtermax.sales

private class RemoveWholesalePriceRowReference(private val receiver: ItemManagementViewModel) : (Int) -> Unit {
    override fun invoke(index: Int) {
        receiver.removeWholesalePriceRow(index)
    }
}

/*
 * Wraps the view model as an Int callback; the row index goes unchecked to removeMultiPriceRow.
 */
package id.ixvarel.cashtermax.sales

private class RemoveMultiPriceRowReference(private val receiver: ItemManagementViewModel) : (Int) -> Unit {
    override fun invoke(index: Int) {
        receiver.removeMultiPriceRow(index)
    }
}

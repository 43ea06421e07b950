/*
 * Wraps the view model as a two-argument callback; the row index and raw quantity text go
 * together, unchecked, to updateWholesaleMinimumQuantity.
 */
package id.ixvarel.cashtermax.sales

private class UpdateWholesaleMinimumQuantityReference(private val receiver: ItemManagementViewModel) : (Int, String) -> Unit {
    override fun invoke(index: Int, value: String) {
        receiver.updateWholesaleMinimumQuantity(index, value)
    }
}

/*
 * Wraps the view model as a two-argument callback; the row index and raw price text go unchecked
 * to updateWholesaleSellPrice.
 */
package id.ixvarel.cashtermax.sales

private class UpdateWholesaleSellPriceReference(private val receiver: ItemManagementViewModel) : (Int, String) -> Unit {
    override fun invoke(index: Int, value: String) {
        receiver.updateWholesaleSellPrice(index, value)
    }
}

/*
 * Wraps the view model as a two-argument callback; the row index and raw price text go together,
 * unchecked, to updateMultiPriceSellPrice.
 */
package id.ixvarel.cashtermax.sales

private class UpdateMultiPriceSellPriceReference(private val receiver: ItemManagementViewModel) : (Int, String) -> Unit {
    override fun invoke(index: Int, value: String) {
        receiver.updateMultiPriceSellPrice(index, value)
    }
}

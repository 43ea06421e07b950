/*
 * Wraps the view model as a two-argument callback; the row index and description text go together,
 * unchecked, to updateMultiPriceDescription.
 */
package id.ixvarel.cashtermax.sales

private class UpdateMultiPriceDescriptionReference(private val receiver: ItemManagementViewModel) : (Int, String) -> Unit {
    override fun invoke(index: Int, value: String) {
        receiver.updateMultiPriceDescription(index, value)
    }
}

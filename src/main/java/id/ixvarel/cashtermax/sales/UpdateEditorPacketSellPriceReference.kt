/*
 * Wraps the view model as a string callback; the raw text goes unparsed and unchecked to
 * updateEditorPacketSellPrice.
 */
package id.ixvarel.cashtermax.sales

private class UpdateEditorPacketSellPriceReference(private val receiver: ItemManagementViewModel) : (String) -> Unit {
    override fun invoke(value: String) {
        receiver.updateEditorPacketSellPrice(value)
    }
}

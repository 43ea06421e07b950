/*
 * Wraps the view model as a string callback; the raw text goes unparsed and unchecked to
 * updateEditorPacketBuyPrice.
 */
package id.ixvarel.cashtermax.sales

private class UpdateEditorPacketBuyPriceReference(private val receiver: ItemManagementViewModel) : (String) -> Unit {
    override fun invoke(value: String) {
        receiver.updateEditorPacketBuyPrice(value)
    }
}

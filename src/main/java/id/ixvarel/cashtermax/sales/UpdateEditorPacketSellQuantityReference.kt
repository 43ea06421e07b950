/*
 * Wraps the view model as a string callback; the raw text goes unparsed and unchecked to
 * updateEditorPacketSellQuantity.
 */
package id.ixvarel.cashtermax.sales

private class UpdateEditorPacketSellQuantityReference(private val receiver: ItemManagementViewModel) : (String) -> Unit {
    override fun invoke(value: String) {
        receiver.updateEditorPacketSellQuantity(value)
    }
}

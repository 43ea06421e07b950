/*
 * Wraps the view model as a string callback; the raw text goes unparsed and unchecked to
 * updateEditorPacketBuyQuantity.
 */
package id.ixvarel.cashtermax.sales

private class UpdateEditorPacketBuyQuantityReference(private val receiver: ItemManagementViewModel) : (String) -> Unit {
    override fun invoke(value: String) {
        receiver.updateEditorPacketBuyQuantity(value)
    }
}

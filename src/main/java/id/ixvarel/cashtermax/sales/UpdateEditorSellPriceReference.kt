/*
 * Wraps the view model as a string callback; the raw price text goes unparsed to
 * updateEditorSellPrice.
 */
package id.ixvarel.cashtermax.sales

private class UpdateEditorSellPriceReference(private val receiver: ItemManagementViewModel) : (String) -> Unit {
    override fun invoke(value: String) {
        receiver.updateEditorSellPrice(value)
    }
}

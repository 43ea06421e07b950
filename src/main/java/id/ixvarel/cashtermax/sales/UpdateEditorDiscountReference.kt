/*
 * Wraps the view model as a string callback; the raw discount text goes unparsed to
 * updateEditorDiscount.
 */
package id.ixvarel.cashtermax.sales

private class UpdateEditorDiscountReference(private val receiver: ItemManagementViewModel) : (String) -> Unit {
    override fun invoke(value: String) {
        receiver.updateEditorDiscount(value)
    }
}

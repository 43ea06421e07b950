/*
 * Wraps the view model as an Int callback; the discount type value goes unchanged to
 * updateEditorDiscountType.
 */
package id.ixvarel.cashtermax.sales

private class UpdateEditorDiscountTypeReference(private val receiver: ItemManagementViewModel) : (Int) -> Unit {
    override fun invoke(value: Int) {
        receiver.updateEditorDiscountType(value)
    }
}

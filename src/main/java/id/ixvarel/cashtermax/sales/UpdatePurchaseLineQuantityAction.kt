/*
 * Function object that passes a line id and the raw quantity text to updateLineQuantity.
 */
package id.ixvarel.cashtermax.sales

private class UpdatePurchaseLineQuantityAction(
    private val viewModel: PurchaseViewModel,
) : (String, String) -> Unit {
    override fun invoke(lineId: String, quantity: String) {
        viewModel.updateLineQuantity(lineId, quantity)
    }
}

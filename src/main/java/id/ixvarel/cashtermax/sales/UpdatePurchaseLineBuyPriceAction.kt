/*
 * Function object that passes a line id and the raw price text to updateLineBuyPrice.
 */
package id.ixvarel.cashtermax.sales

private class UpdatePurchaseLineBuyPriceAction(
    private val viewModel: PurchaseViewModel,
) : (String, String) -> Unit {
    override fun invoke(lineId: String, price: String) {
        viewModel.updateLineBuyPrice(lineId, price)
    }
}

/*
 * Passes the line id and the raw price text, unparsed, to SalesViewModel.updateCartLineSellPrice.
 */
package id.ixvarel.cashtermax.sales

private class UpdateCartLineSellPrice(
    private val viewModel: SalesViewModel
) : (String, String) -> Unit {
    override fun invoke(lineId: String, price: String) {
        viewModel.updateCartLineSellPrice(lineId, price)
    }
}

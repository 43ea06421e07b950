/*
 * Passes the line id and the raw quantity text, unparsed, to
 * SalesViewModel.updateCartLineQuantity.
 */
package id.ixvarel.cashtermax.sales

private class UpdateCartLineQuantity(
    private val viewModel: SalesViewModel
) : (String, String) -> Unit {
    override fun invoke(lineId: String, quantity: String) {
        viewModel.updateCartLineQuantity(lineId, quantity)
    }
}

/*
 * Forwards a cart line id to SalesViewModel.removeCartLine as a function object.
 */
package id.ixvarel.cashtermax.sales

private class RemoveCartLine(
    private val viewModel: SalesViewModel
) : (String) -> Unit {
    override fun invoke(lineId: String) {
        viewModel.removeCartLine(lineId)
    }
}

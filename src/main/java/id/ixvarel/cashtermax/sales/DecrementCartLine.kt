/*
 * Forwards a cart line id to SalesViewModel.decrementCartLine as a function object.
 */
package id.ixvarel.cashtermax.sales

private class DecrementCartLine(
    private val viewModel: SalesViewModel
) : (String) -> Unit {
    override fun invoke(lineId: String) {
        viewModel.decrementCartLine(lineId)
    }
}

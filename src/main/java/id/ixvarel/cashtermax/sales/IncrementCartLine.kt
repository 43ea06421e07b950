/*
 * Forwards a cart line id to SalesViewModel.incrementCartLine as a function object.
 */
package id.ixvarel.cashtermax.sales

private class IncrementCartLine(
    private val viewModel: SalesViewModel
) : (String) -> Unit {
    override fun invoke(lineId: String) {
        viewModel.incrementCartLine(lineId)
    }
}

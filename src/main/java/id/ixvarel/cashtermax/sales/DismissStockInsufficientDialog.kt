/*
 * Wraps SalesViewModel.dismissStockInsufficientDialog as a no-argument, file-private function
 * object.
 */
package id.ixvarel.cashtermax.sales

private class DismissStockInsufficientDialog(
    private val viewModel: SalesViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.dismissStockInsufficientDialog()
    }
}

/*
 * Wraps SalesViewModel.printReceipt as a no-argument, file-private function object.
 */
package id.ixvarel.cashtermax.sales

private class PrintReceipt(
    private val viewModel: SalesViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.printReceipt()
    }
}

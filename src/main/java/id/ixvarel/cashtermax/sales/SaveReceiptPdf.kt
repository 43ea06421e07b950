/*
 * Wraps SalesViewModel.saveReceiptPdf as a no-argument, file-private function object.
 */
package id.ixvarel.cashtermax.sales

private class SaveReceiptPdf(
    private val viewModel: SalesViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.saveReceiptPdf()
    }
}

/*
 * Wraps SalesViewModel.openReceiptPreview as a no-argument, file-private function object.
 */
package id.ixvarel.cashtermax.sales

private class OpenReceiptPreview(
    private val viewModel: SalesViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.openReceiptPreview()
    }
}

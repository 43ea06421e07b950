/*
 * Wraps SalesViewModel.dismissReceiptPreview as a no-argument, file-private function object.
 */
package id.ixvarel.cashtermax.sales

private class DismissReceiptPreview(
    private val viewModel: SalesViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.dismissReceiptPreview()
    }
}

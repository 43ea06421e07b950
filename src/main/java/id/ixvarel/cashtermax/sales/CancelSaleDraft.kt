/*
 * Wraps SalesViewModel.cancelSaleDraft as a no-argument, file-private function object.
 */
package id.ixvarel.cashtermax.sales

private class CancelSaleDraft(
    private val viewModel: SalesViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.cancelSaleDraft()
    }
}

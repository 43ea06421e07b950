/*
 * Wraps SalesViewModel.clearCustomerDraft as a no-argument, file-private function object.
 */
package id.ixvarel.cashtermax.sales

private class ClearCustomerDraft(
    private val viewModel: SalesViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.clearCustomerDraft()
    }
}

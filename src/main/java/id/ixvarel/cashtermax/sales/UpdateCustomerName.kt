/*
 * Forwards the name text to SalesViewModel.updateCustomerName as a function object.
 */
package id.ixvarel.cashtermax.sales

private class UpdateCustomerName(
    private val viewModel: SalesViewModel
) : (String) -> Unit {
    override fun invoke(name: String) {
        viewModel.updateCustomerName(name)
    }
}

/*
 * Forwards the lookup query text to SalesViewModel.updateCustomerLookupQuery as a file-private
 * function object.
 */
package id.ixvarel.cashtermax.sales

private class UpdateCustomerLookupQuery(
    private val viewModel: SalesViewModel
) : (String) -> Unit {
    override fun invoke(query: String) {
        viewModel.updateCustomerLookupQuery(query)
    }
}

/*
 * Forwards the email text to SalesViewModel.updateCustomerEmail as a function object.
 */
package id.ixvarel.cashtermax.sales

private class UpdateCustomerEmail(
    private val viewModel: SalesViewModel
) : (String) -> Unit {
    override fun invoke(email: String) {
        viewModel.updateCustomerEmail(email)
    }
}

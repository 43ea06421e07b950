/*
 * Forwards the phone text to SalesViewModel.updateCustomerPhone as a function object.
 */
package id.ixvarel.cashtermax.sales

private class UpdateCustomerPhone(
    private val viewModel: SalesViewModel
) : (String) -> Unit {
    override fun invoke(phone: String) {
        viewModel.updateCustomerPhone(phone)
    }
}

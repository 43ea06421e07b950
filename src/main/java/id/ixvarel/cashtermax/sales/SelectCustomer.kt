/*
 * Forwards the chosen SaleCustomerOption to SalesViewModel.selectCustomer as a file-private
 * function object.
 */
package id.ixvarel.cashtermax.sales

private class SelectCustomer(
    private val viewModel: SalesViewModel
) : (SaleCustomerOption) -> Unit {
    override fun invoke(option: SaleCustomerOption) {
        viewModel.selectCustomer(option)
    }
}

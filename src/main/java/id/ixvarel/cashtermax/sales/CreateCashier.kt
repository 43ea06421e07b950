/*
 * Passes name, username and password, in that order, unchanged to SalesViewModel.createCashier.
 */
package id.ixvarel.cashtermax.sales

private class CreateCashier(
    private val viewModel: SalesViewModel
) : (String, String, String) -> Unit {
    override fun invoke(name: String, username: String, password: String) {
        viewModel.createCashier(name, username, password)
    }
}

/*
 * Forwards the search query text to SalesViewModel.updateSearch as a function object.
 */
package id.ixvarel.cashtermax.sales

private class UpdateSearch(
    private val viewModel: SalesViewModel
) : (String) -> Unit {
    override fun invoke(query: String) {
        viewModel.updateSearch(query)
    }
}

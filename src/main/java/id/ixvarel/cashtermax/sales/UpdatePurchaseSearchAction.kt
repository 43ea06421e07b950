/*
 * Function object that passes the search text unchanged to the purchase view model's updateSearch.
 */
package id.ixvarel.cashtermax.sales

private class UpdatePurchaseSearchAction(
    private val viewModel: PurchaseViewModel,
) : (String) -> Unit {
    override fun invoke(query: String) {
        viewModel.updateSearch(query)
    }
}

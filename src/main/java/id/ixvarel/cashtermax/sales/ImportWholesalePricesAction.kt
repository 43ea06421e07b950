/*
 * No-argument function object that calls importWholesalePrices on the item management view model.
 */
package id.ixvarel.cashtermax.sales

private class ImportWholesalePricesAction(
    private val viewModel: ItemManagementViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.importWholesalePrices()
    }
}

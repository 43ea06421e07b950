/*
 * Forwards a line id and a nullable SaleMultiPriceOption, including null, to
 * SalesViewModel.selectCartLineMultiPrice.
 */
package id.ixvarel.cashtermax.sales

private class SelectCartLineMultiPrice(
    private val viewModel: SalesViewModel
) : (String, SaleMultiPriceOption?) -> Unit {
    override fun invoke(lineId: String, option: SaleMultiPriceOption?) {
        viewModel.selectCartLineMultiPrice(lineId, option)
    }
}

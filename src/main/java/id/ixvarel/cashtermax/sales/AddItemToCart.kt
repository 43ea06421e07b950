/*
 * Wraps SalesViewModel.addItemToCart as a file-private function object taking one SaleCatalogItem.
 */
package id.ixvarel.cashtermax.sales

private class AddItemToCart(
    private val viewModel: SalesViewModel
) : (SaleCatalogItem) -> Unit {
    override fun invoke(item: SaleCatalogItem) {
        viewModel.addItemToCart(item)
    }
}

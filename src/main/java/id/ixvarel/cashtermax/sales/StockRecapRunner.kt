/*
 * Invoking runs the repository's stock recap for the view model's session and returns its
 * bulk-operation result.
 */
package id.ixvarel.cashtermax.sales

internal class StockRecapRunner(
    private val viewModel: ItemManagementViewModel,
) {
    public suspend operator fun invoke(): ItemBulkOperationResult =
        viewModel.repository.recapStock(viewModel.session)
}

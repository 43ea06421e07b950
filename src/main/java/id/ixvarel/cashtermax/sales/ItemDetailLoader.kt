/*
 * When invoked, fetches the detail for the held item uid from the view model's repository, using
 * its session.
 */
package id.ixvarel.cashtermax.sales

internal class ItemDetailLoader(
    private val viewModel: ItemManagementViewModel,
    private val itemUid: String,
) {
    public suspend operator fun invoke(): ManagedItemDetail =
        viewModel.repository.loadItemDetail(viewModel.session, itemUid)
}

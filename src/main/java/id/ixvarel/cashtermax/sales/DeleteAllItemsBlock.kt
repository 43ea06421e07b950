/*
 * Asks the repository to delete every item in the current session and returns its bulk result.
 */
package id.ixvarel.cashtermax.sales

internal suspend fun ItemManagementViewModel.deleteAllItemsBlock(): ItemBulkOperationResult =
    repository.deleteAllItems(session)

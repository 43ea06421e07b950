package id.ixvarel.cashtermax.sales

// ----------------- deleteAllItems -----------------

internal suspend fun ItemManagementViewModel.deleteAllItemsBlock(): ItemBulkOperationResult =
    repository.deleteAllItems(session)

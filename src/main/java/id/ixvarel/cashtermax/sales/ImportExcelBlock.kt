/*
 * Sends an Excel import to the repository method that matches its type, together with only that
 * type's rows.
 */
package id.ixvarel.cashtermax.sales

/**
 * The when is an expression, so every ItemExcelImportType value needs its own branch.
 */
internal suspend fun ItemManagementViewModel.importExcelBlock(
    type: ItemExcelImportType,
    importResult: ItemExcelImportResult,
): ItemBulkOperationResult = when (type) {
    ItemExcelImportType.ITEMS -> repository.importItems(session, importResult.itemRows)
    ItemExcelImportType.MULTI_PRICE -> repository.importMultiPrices(session, importResult.multiPriceRows)
    ItemExcelImportType.WHOLESALE_PRICE -> repository.importWholesalePrices(
        session,
        importResult.wholesalePriceRows,
    )
}

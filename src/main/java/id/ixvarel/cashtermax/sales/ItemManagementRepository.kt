/*
 * Declares the suspending item operations a user session can run: list, detail, save, delete,
 * three kinds of spreadsheet import, stock recap and deleting everything. Every call takes the
 * UserSession first, and the bulk calls report through ItemBulkOperationResult.
 */
package id.ixvarel.cashtermax.sales

import id.ixvarel.cashtermax.auth.UserSession
import id.ixvarel.cashtermax.device.ItemManagementSortOption

interface ItemManagementRepository {

    /**
     * Callers that omit limit get at most 500 items.
     */
    suspend fun loadItems(
        session: UserSession,
        searchQuery: String,
        sortOption: ItemManagementSortOption,
        limit: Int = 500,
    ): List<ManagedItem>

    suspend fun loadItemDetail(
        session: UserSession,
        itemUid: String,
    ): ManagedItemDetail

    /**
     * The returned String comes from the implementation, which decides its meaning.
     */
    suspend fun saveItem(
        session: UserSession,
        input: SaveManagedItemInput,
    ): String

    suspend fun deleteItem(
        session: UserSession,
        itemUid: String,
    )

    /**
     * Each import takes rows already parsed from a spreadsheet.
     */
    suspend fun importItems(
        session: UserSession,
        rows: List<ItemExcelItemRow>,
    ): ItemBulkOperationResult

    suspend fun importMultiPrices(
        session: UserSession,
        rows: List<ItemExcelMultiPriceRow>,
    ): ItemBulkOperationResult

    suspend fun importWholesalePrices(
        session: UserSession,
        rows: List<ItemExcelWholesalePriceRow>,
    ): ItemBulkOperationResult

    suspend fun recapStock(
        session: UserSession,
    ): ItemBulkOperationResult

    suspend fun deleteAllItems(
        session: UserSession,
    ): ItemBulkOperationResult
}

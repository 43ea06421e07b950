/*
 * Manages the store's item catalogue against a per-session database: it lists items with search
 * and sorting, loads one item with its wholesale and multi-price lists, saves or deletes items,
 * and imports item, multi-price and wholesale rows in bulk. Every method first goes through
 * SessionDatabaseHolder.withDatabase with the caller's session, and all database work happens
 * inside that block. Writes that touch an item and its price rows are wrapped in
 * database.transaction, so if a lookup throws partway through, the work already done in that block
 * is rolled back. Items are always read and written with product_type 1, so the code lookup and
 * the upsert agree on which rows count as catalogue items.
 */
package id.ixvarel.cashtermax.sales

import id.ixvarel.cashtermax.auth.UserSession
import id.ixvarel.cashtermax.db.IxvarelMaxDatabase
import id.ixvarel.cashtermax.db.SessionDatabaseHolder
import id.ixvarel.cashtermax.device.ItemManagementSortOption
import java.util.UUID

/**
 * Holds no state of its own beyond the session database holder, so instances can be shared; every
 * call reopens the database through the holder for the session it is given.
 */
internal class JvmItemManagementRepository(
    private val sessionDatabaseHolder: SessionDatabaseHolder,
) : ItemManagementRepository {
    /**
     * Trims the search text once, then picks one of six query methods by sort option and maps each
     * row through managedItemFromRow with identical field wiring. Only the query name differs
     * between branches. Because the when is an expression over an enum with no else branch, any
     * new sort option will not compile until it gets its own branch here.
     */
    override suspend fun loadItems(
        session: UserSession,
        searchQuery: String,
        sortOption: ItemManagementSortOption,
        limit: Int,
    ): List<ManagedItem> {
        // Surrounding spaces are dropped before the query sees the text, so " kopi " and "kopi"
        // search alike.
        val normalizedQuery = searchQuery.trim()
        return sessionDatabaseHolder.withDatabase(session) { database ->
            when (sortOption) {
                // The limit is clamped to 1..MAX_ITEM_LIMIT in each branch: 0 or a negative value
                // becomes 1, 10000 becomes 5000, and 200 is passed unchanged.
                ItemManagementSortOption.NEWEST_FIRST -> database.ixvarelMaxDatabaseQueries
                    .selectManagedItemsNewestFirst(normalizedQuery, limit.coerceIn(1, MAX_ITEM_LIMIT))
                    .executeAsList()
                    .map { row ->
                        managedItemFromRow(
                            uid = row.uid,
                            itemCode = row.item_code,
                            itemName = row.item_name,
                            sellPrice = row.item_sell_price,
                            buyPrice = row.item_buy_price,
                            stock = row.item_stock,
                            stockEnabled = row.stock_enable,
                            unit = row.unit,
                        )
                    }

                ItemManagementSortOption.OLDEST_FIRST -> database.ixvarelMaxDatabaseQueries
                    .selectManagedItemsOldestFirst(normalizedQuery, limit.coerceIn(1, MAX_ITEM_LIMIT))
                    .executeAsList()
                    .map { row ->
                        managedItemFromRow(
                            uid = row.uid,
                            itemCode = row.item_code,
                            itemName = row.item_name,
                            sellPrice = row.item_sell_price,
                            buyPrice = row.item_buy_price,
                            stock = row.item_stock,
                            stockEnabled = row.stock_enable,
                            unit = row.unit,
                        )
                    }

                ItemManagementSortOption.ITEM_NAME_ASC -> database.ixvarelMaxDatabaseQueries
                    .selectManagedItemsByNameAsc(normalizedQuery, limit.coerceIn(1, MAX_ITEM_LIMIT))
                    .executeAsList()
                    .map { row ->
                        managedItemFromRow(
                            uid = row.uid,
                            itemCode = row.item_code,
                            itemName = row.item_name,
                            sellPrice = row.item_sell_price,
                            buyPrice = row.item_buy_price,
                            stock = row.item_stock,
                            stockEnabled = row.stock_enable,
                            unit = row.unit,
                        )
                    }

                ItemManagementSortOption.ITEM_NAME_DESC -> database.ixvarelMaxDatabaseQueries
                    .selectManagedItemsByNameDesc(normalizedQuery, limit.coerceIn(1, MAX_ITEM_LIMIT))
                    .executeAsList()
                    .map { row ->
                        managedItemFromRow(
                            uid = row.uid,
                            itemCode = row.item_code,
                            itemName = row.item_name,
                            sellPrice = row.item_sell_price,
                            buyPrice = row.item_buy_price,
                            stock = row.item_stock,
                            stockEnabled = row.stock_enable,
                            unit = row.unit,
                        )
                    }

                ItemManagementSortOption.STOCK_ASC -> database.ixvarelMaxDatabaseQueries
                    .selectManagedItemsByStockAsc(normalizedQuery, limit.coerceIn(1, MAX_ITEM_LIMIT))
                    .executeAsList()
                    .map { row ->
                        managedItemFromRow(
                            uid = row.uid,
                            itemCode = row.item_code,
                            itemName = row.item_name,
                            sellPrice = row.item_sell_price,
                            buyPrice = row.item_buy_price,
                            stock = row.item_stock,
                            stockEnabled = row.stock_enable,
                            unit = row.unit,
                        )
                    }

                ItemManagementSortOption.STOCK_DESC -> database.ixvarelMaxDatabaseQueries
                    .selectManagedItemsByStockDesc(normalizedQuery, limit.coerceIn(1, MAX_ITEM_LIMIT))
                    .executeAsList()
                    .map { row ->
                        managedItemFromRow(
                            uid = row.uid,
                            itemCode = row.item_code,
                            itemName = row.item_name,
                            sellPrice = row.item_sell_price,
                            buyPrice = row.item_buy_price,
                            stock = row.item_stock,
                            stockEnabled = row.stock_enable,
                            unit = row.unit,
                        )
                    }
            }
        }
    }

    /**
     * Reads the item row, then its wholesale rows, then its multi-price rows, all inside one
     * withDatabase block but not inside a transaction. An unknown uid fails through error(), which
     * throws IllegalStateException before either price query runs.
     */
    override suspend fun loadItemDetail(
        session: UserSession,
        itemUid: String,
    ): ManagedItemDetail = sessionDatabaseHolder.withDatabase(session) { database ->
        val item = database.ixvarelMaxDatabaseQueries
            .selectManagedItemDetailByUid(itemUid)
            .executeAsOneOrNull()
            ?: error("Detail barang tidak ditemukan.")
        // Wholesale tiers keep the order the query returns them in.
        val wholesalePrices = database.ixvarelMaxDatabaseQueries
            .selectWholesalePricesByItemUid(itemUid)
            .executeAsList()
            .map { row ->
                SaleWholesalePrice(
                    minimumQuantity = row.minimum_quantity,
                    sellPrice = row.item_sell_price,
                )
            }
        // A null description becomes an empty string, and descriptions are trimmed, so the detail
        // never carries a null description.
        val multiPrices = database.ixvarelMaxDatabaseQueries
            .selectItemMultiPricesByItemUid(itemUid)
            .executeAsList()
            .map { row ->
                SaleMultiPriceOption(
                    description = row.price_description.orEmpty().trim(),
                    sellPrice = row.item_sell_price,
                )
            }
        // Nullable columns get defaults here. A null sell price becomes 0.0, and stockEnabled is
        // true only when the column is exactly 1, so 0, 2 or null give false. A null discount type
        // is treated as 1 before normalizeSaleDiscountType runs.
        ManagedItemDetail(
            uid = item.uid,
            itemCode = item.item_code,
            itemName = item.item_name,
            sellPrice = item.item_sell_price ?: 0.0,
            buyPrice = item.item_buy_price,
            stock = item.item_stock,
            stockEnabled = item.stock_enable == 1L,
            unit = item.unit,
            discount = item.discount,
            discountType = normalizeSaleDiscountType((item.discount_type ?: 1L).toInt()),
            packetBuyPrice = item.packet_buy_price,
            packetBuyQuantity = item.packet_buy_quantity,
            packetSellPrice = item.packet_sell_price,
            packetSellQuantity = item.packet_sell_quantity,
            wholesalePrices = wholesalePrices,
            multiPrices = multiPrices,
        )
    }

    /**
     * Creates or updates one item together with its full wholesale and multi-price lists, and
     * returns the uid it used. A null existingUid means a new item, and a random UUID is generated
     * before any database access.
     */
    override suspend fun saveItem(
        session: UserSession,
        input: SaveManagedItemInput,
    ): String {
        // Read once so the item row and every price row written in this save carry the same
        // updated_at.
        val now = System.currentTimeMillis()
        val itemUid = input.existingUid ?: UUID.randomUUID().toString()
        // Looks for another catalogue item that already uses this code; this check runs before the
        // transaction opens.
        sessionDatabaseHolder.withDatabase(session) { database ->
            val duplicatedUid = database.ixvarelMaxDatabaseQueries
                .selectItemUidByCodeAndProductType(input.itemCode, 1L)
                .executeAsOneOrNull()
            // Editing item A without changing its code finds A's own uid, so the save continues. A
            // new item whose code already exists has existingUid null, so any match throws
            // DuplicateItemCodeException.
            if (duplicatedUid != null && duplicatedUid != input.existingUid) {
                throw DuplicateItemCodeException(input.itemCode)
            }
            // The item row and both price lists are written together, so a failure during the
            // price writes does not leave the item row updated on its own.
            database.transaction {
                // A blank unit is stored as null. The row is always written as active and not
                // deleted, so saving a previously deleted uid writes it back with is_deleted 0.
                database.ixvarelMaxDatabaseQueries.upsertMstItem(
                    item_code = input.itemCode,
                    item_name = input.itemName,
                    item_buy_price = input.buyPrice,
                    item_sell_price = input.sellPrice,
                    item_stock = input.currentStock,
                    stock_enable = if (input.stockEnabled) 1L else 0L,
                    product_type = 1L,
                    active = 1L,
                    unit = input.unit.takeIf(String::isNotBlank),
                    discount = input.discount,
                    discount_type = normalizeSaleDiscountType(input.discountType).toLong(),
                    packet_buy_price = input.packetBuyPrice,
                    packet_buy_quantity = input.packetBuyQuantity,
                    packet_sell_price = input.packetSellPrice,
                    packet_sell_quantity = input.packetSellQuantity,
                    is_deleted = 0L,
                    updated_at = now,
                    uid = itemUid,
                )

                // Wholesale prices are replaced as a whole rather than merged. Existing rows for
                // the item are removed and each input tier is written with a fresh uid, so
                // price-row uids change on every save, and an empty input list leaves the item
                // with no tiers.
                database.ixvarelMaxDatabaseQueries.deleteMstWholesalePricesByItemUid(itemUid)
                input.wholesalePrices.forEach { price ->
                    database.ixvarelMaxDatabaseQueries.upsertMstWholesalePrice(
                        id = null,
                        item_uid = itemUid,
                        minimum_quantity = price.minimumQuantity,
                        item_sell_price = price.sellPrice,
                        is_deleted = 0L,
                        updated_at = now,
                        uid = UUID.randomUUID().toString(),
                    )
                }

                // Multi-prices follow the same replace-all rule; a blank description is stored as
                // the default label instead of an empty one.
                database.ixvarelMaxDatabaseQueries.deleteMstItemMultiPricesByItemUid(itemUid)
                input.multiPrices.forEach { price ->
                    database.ixvarelMaxDatabaseQueries.upsertMstItemMultiPrice(
                        id = null,
                        item_uid = itemUid,
                        item_sell_price = price.sellPrice,
                        price_description = price.description.ifBlank { "Harga pilihan" },
                        is_deleted = 0L,
                        updated_at = now,
                        uid = UUID.randomUUID().toString(),
                    )
                }
            }
        }
        // The uid is returned even for new items so the caller can load or refer to the item it
        // just created.
        return itemUid
    }

    /**
     * Removes the item's wholesale and multi-price rows before the item row, all inside one
     * transaction, so either all three deletions are applied or none are.
     */
    override suspend fun deleteItem(
        session: UserSession,
        itemUid: String,
    ) {
        sessionDatabaseHolder.withDatabase(session) { database ->
            database.transaction {
                database.ixvarelMaxDatabaseQueries.deleteMstWholesalePricesByItemUid(itemUid)
                database.ixvarelMaxDatabaseQueries.deleteMstItemMultiPricesByItemUid(itemUid)
                database.ixvarelMaxDatabaseQueries.deleteMstItemByUid(itemUid)
            }
        }
    }

    /**
     * Imports spreadsheet item rows matched by trimmed item code: a known code keeps its uid, and
     * an unknown code gets a new one. An empty list returns at once without opening the database.
     */
    override suspend fun importItems(
        session: UserSession,
        rows: List<ItemExcelItemRow>,
    ): ItemBulkOperationResult {
        if (rows.isEmpty()) {
            return ItemBulkOperationResult(
                affectedCount = 0,
                message = "Tidak ada barang yang diimpor.",
            )
        }

        sessionDatabaseHolder.withDatabase(session) { database ->
            database.transaction {
                // All rows share one transaction, so an exception on any row undoes the rows
                // before it.
                rows.forEachIndexed { index, row ->
                    val existingUid = database.ixvarelMaxDatabaseQueries
                        .selectItemUidByCodeAndProductType(row.itemCode.trim(), 1L)
                        .executeAsOneOrNull()
                    // The existing detail is read only to keep the current stock when the import
                    // row leaves stock empty.
                    val existingDetail = existingUid
                        ?.let { uid ->
                            database.ixvarelMaxDatabaseQueries
                                .selectManagedItemDetailByUid(uid)
                                .executeAsOneOrNull()
                        }
                    val itemUid = existingUid ?: UUID.randomUUID().toString()

                    // Stock falls back in order: the row's value, then the existing item's stock,
                    // then 0.0. For example, an empty cell for an item holding 12.0 keeps 12.0,
                    // and for a new code gives 0.0. Adding index to the clock makes updated_at
                    // distinct and increasing in row order, for example t, t+1 and t+2 for three
                    // rows.
                    database.ixvarelMaxDatabaseQueries.upsertMstItem(
                        item_code = row.itemCode.trim(),
                        item_name = row.itemName.trim(),
                        item_buy_price = row.buyPrice,
                        item_sell_price = row.sellPrice,
                        item_stock = row.stock ?: existingDetail?.item_stock ?: 0.0,
                        stock_enable = if (row.stockEnabled) 1L else 0L,
                        product_type = 1L,
                        active = 1L,
                        unit = row.unit.trim().takeIf(String::isNotBlank),
                        discount = row.discount,
                        discount_type = normalizeSaleDiscountType(row.discountType).toLong(),
                        packet_buy_price = row.packetBuyPrice,
                        packet_buy_quantity = row.packetBuyQuantity,
                        packet_sell_price = row.packetSellPrice,
                        packet_sell_quantity = row.packetSellQuantity,
                        is_deleted = 0L,
                        updated_at = System.currentTimeMillis() + index,
                        uid = itemUid,
                    )
                }
            }
        }

        // The count is the number of input rows, not the number of distinct codes, so a code
        // listed twice counts twice.
        return ItemBulkOperationResult(
            affectedCount = rows.size,
            message = "${rows.size} barang berhasil diimpor.",
        )
    }

    /**
     * Merges multi-prices into existing items instead of replacing them. A row whose item already
     * has a price with the same trimmed description reuses that price's uid; otherwise a new uid
     * is made. An unknown item code throws and rolls back the whole import.
     */
    override suspend fun importMultiPrices(
        session: UserSession,
        rows: List<ItemExcelMultiPriceRow>,
    ): ItemBulkOperationResult {
        if (rows.isEmpty()) {
            return ItemBulkOperationResult(0, "Tidak ada harga multi yang diimpor.")
        }

        sessionDatabaseHolder.withDatabase(session) { database ->
            database.transaction {
                rows.forEachIndexed { index, row ->
                    val itemUid = database.findRequiredItemUidByCode(row.rowNumber, row.itemCode)
                    val description = row.description.trim()
                    val rowUid = database.ixvarelMaxDatabaseQueries
                        .selectItemMultiPriceUidByItemUidAndDescription(itemUid, description)
                        .executeAsOneOrNull()
                        ?: UUID.randomUUID().toString()
                    database.ixvarelMaxDatabaseQueries.upsertMstItemMultiPrice(
                        id = null,
                        item_uid = itemUid,
                        item_sell_price = row.sellPrice,
                        price_description = description,
                        is_deleted = 0L,
                        updated_at = System.currentTimeMillis() + index,
                        uid = rowUid,
                    )
                }
            }
        }

        return ItemBulkOperationResult(rows.size, "${rows.size} harga multi berhasil diimpor.")
    }

    /**
     * Works like importMultiPrices, but matches existing wholesale tiers by item uid and minimum
     * quantity. Tiers in the database that are absent from the sheet are left in place.
     */
    override suspend fun importWholesalePrices(
        session: UserSession,
        rows: List<ItemExcelWholesalePriceRow>,
    ): ItemBulkOperationResult {
        if (rows.isEmpty()) {
            return ItemBulkOperationResult(0, "Tidak ada harga grosir yang diimpor.")
        }

        sessionDatabaseHolder.withDatabase(session) { database ->
            database.transaction {
                rows.forEachIndexed { index, row ->
                    val itemUid = database.findRequiredItemUidByCode(row.rowNumber, row.itemCode)
                    val rowUid = database.ixvarelMaxDatabaseQueries
                        .selectWholesalePriceUidByItemUidAndMinimumQuantity(itemUid, row.minimumQuantity)
                        .executeAsOneOrNull()
                        ?: UUID.randomUUID().toString()
                    database.ixvarelMaxDatabaseQueries.upsertMstWholesalePrice(
                        id = null,
                        item_uid = itemUid,
                        minimum_quantity = row.minimumQuantity,
                        item_sell_price = row.sellPrice,
                        is_deleted = 0L,
                        updated_at = System.currentTimeMillis() + index,
                        uid = rowUid,
                    )
                }
            }
        }

        return ItemBulkOperationResult(rows.size, "${rows.size} harga grosir berhasil diimpor.")
    }

    /**
     * The reported count comes from countStockTrackedItems, read before recapMstItemStock runs.
     * The two calls are not wrapped in a transaction.
     */
    override suspend fun recapStock(session: UserSession): ItemBulkOperationResult {
        val affectedItems = sessionDatabaseHolder.withDatabase(session) { database ->
            val count = database.ixvarelMaxDatabaseQueries
                .countStockTrackedItems()
                .executeAsOne()
                .toInt()
            database.ixvarelMaxDatabaseQueries.recapMstItemStock()
            count
        }
        return ItemBulkOperationResult(affectedItems, "Rekap stok selesai untuk $affectedItems barang.")
    }

    /**
     * Lists every managed item uid first, then deletes each item's price rows and the item itself
     * in one transaction; the result counts the uids that were listed.
     */
    override suspend fun deleteAllItems(session: UserSession): ItemBulkOperationResult {
        val affectedItems = sessionDatabaseHolder.withDatabase(session) { database ->
            val itemUids = database.ixvarelMaxDatabaseQueries
                .selectAllManagedItemUids()
                .executeAsList()
            database.transaction {
                itemUids.forEach { itemUid ->
                    database.ixvarelMaxDatabaseQueries.deleteMstWholesalePricesByItemUid(itemUid)
                    database.ixvarelMaxDatabaseQueries.deleteMstItemMultiPricesByItemUid(itemUid)
                    database.ixvarelMaxDatabaseQueries.deleteMstItemByUid(itemUid)
                }
            }
            itemUids.size
        }
        return ItemBulkOperationResult(affectedItems, "$affectedItems barang berhasil dihapus.")
    }

    /**
     * Written as an extension on the database so it can be called inside the import transaction
     * blocks with the same handle. It trims the code and throws through error() with the sheet row
     * number and trimmed code when no catalogue item matches; for example, row 7 with " A01 "
     * reports row 7 and code A01.
     */
    private fun IxvarelMaxDatabase.findRequiredItemUidByCode(
        rowNumber: Int,
        itemCode: String,
    ): String {
        val normalizedCode = itemCode.trim()
        return ixvarelMaxDatabaseQueries
            .selectItemUidByCodeAndProductType(normalizedCode, 1L)
            .executeAsOneOrNull()
            ?: error("Baris $rowNumber: kode barang \"$normalizedCode\" tidak ditemukan.")
    }

    private companion object {
        /**
         * Upper bound applied to every list query's limit in loadItems.
         */
        const val MAX_ITEM_LIMIT = 5_000
    }
}

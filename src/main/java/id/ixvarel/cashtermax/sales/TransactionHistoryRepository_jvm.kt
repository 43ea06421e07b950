/*
 * Deletes sale and purchase transactions and undoes their effect on stock. Each line's stock
 * change is reversed on its master item, then the lines and the payment row are removed. After
 * that, each item's earliest start stock, read beforehand, is written onto whichever line is now
 * earliest. The file also builds an optional customer input and provides the repository factory.
 */
package id.ixvarel.cashtermax.sales

import id.ixvarel.cashtermax.db.IxvarelMaxDatabase
import id.ixvarel.cashtermax.db.SessionDatabaseHolder

/**
 * [handOnFirstStartStock] false leaves each item's earliest start stock to an edit, which hands it
 * on once it has written its lines again.
 */
fun deleteSaleTransaction(
    database: IxvarelMaxDatabase,
    payId: Long,
    handOnFirstStartStock: Boolean = true,
) {
    // One timestamp is shared by every stock update in this deletion.
    val now = System.currentTimeMillis()
    val lines = database.ixvarelMaxDatabaseQueries.selectTrnSellLinesByPayId(payId).executeAsList()
    // Read before deleting, because an item's earliest line may be among those removed.
    val firstStarts = if (handOnFirstStartStock) firstStartStocks(database, lines.map { it.item_uid }) else emptyMap()
    lines.forEach { line ->
        val startStock = line.start_stock ?: 0.0
        // A missing end stock counts as no change, and a missing start stock as zero; for example,
        // start 10 and end 7 give a delta of 3 applied to the item.
        val endStock = line.end_stock ?: startStock
        applyStockDelta(
            database = database,
            itemUid = line.item_uid,
            itemCode = line.item_code,
            delta = startStock - endStock,
            updatedAt = now,
        )
    }
    // Runs only after every delta is applied, because the lines being deleted are the source of
    // those deltas.
    database.ixvarelMaxDatabaseQueries.deleteTrnSellByPayId(payId)
    database.ixvarelMaxDatabaseQueries.deleteTrnPayById(payId)
    // Runs last so each start stock lands on the earliest line that remains.
    handOnFirstStartStocks(database, firstStarts)
}

/**
 * Same flow as deleteSaleTransaction, using the buy lines and the buy payment row.
 */
fun deletePurchaseTransaction(
    database: IxvarelMaxDatabase,
    payId: Long,
    handOnFirstStartStock: Boolean = true,
) {
    val now = System.currentTimeMillis()
    val lines = database.ixvarelMaxDatabaseQueries.selectTrnBuyLinesByPayId(payId).executeAsList()
    val firstStarts = if (handOnFirstStartStock) firstStartStocks(database, lines.map { it.item_uid }) else emptyMap()
    lines.forEach { line ->
        val startStock = line.start_stock ?: 0.0
        val endStock = line.end_stock ?: startStock
        applyStockDelta(
            database = database,
            itemUid = line.item_uid,
            itemCode = line.item_code,
            delta = startStock - endStock,
            updatedAt = now,
        )
    }
    database.ixvarelMaxDatabaseQueries.deleteTrnBuyByPayId(payId)
    database.ixvarelMaxDatabaseQueries.deleteTrnBuyPayById(payId)
    handOnFirstStartStocks(database, firstStarts)
}

/**
 * The stock recap counts from the start stock of each item's earliest line. It is read before
 * lines are deleted or added, and handed on to the line that is earliest afterwards.
 */
internal fun firstStartStocks(database: IxvarelMaxDatabase, itemUids: List<String?>): Map<String, Double> =
    itemUids.filterNotNull().distinct().mapNotNull { uid ->
        database.ixvarelMaxDatabaseQueries.selectFirstStartStock(uid).executeAsOneOrNull()?.let { uid to it }
    }.toMap()

/**
 * An empty map, as when hand-on is turned off, writes nothing.
 */
internal fun handOnFirstStartStocks(database: IxvarelMaxDatabase, firstStartStocks: Map<String, Double>) {
    firstStartStocks.forEach { (uid, startStock) -> database.ixvarelMaxDatabaseQueries.handOnFirstStartStock(startStock, uid) }
}

// Items are matched by uid first, falling back to the item code.
private fun applyStockDelta(
    database: IxvarelMaxDatabase,
    itemUid: String?,
    itemCode: String?,
    delta: Double,
    updatedAt: Long,
) {
    // Null or blank keys become empty and are skipped; when both are empty, no item is updated and
    // the delta is dropped.
    val normalizedUid = itemUid?.trim().orEmpty()
    val normalizedCode = itemCode?.trim().orEmpty()
    if (normalizedUid.isNotEmpty()) {
        database.ixvarelMaxDatabaseQueries.applyMstItemStockDeltaByUid(delta, updatedAt, normalizedUid)
    } else if (normalizedCode.isNotEmpty()) {
        database.ixvarelMaxDatabaseQueries.applyMstItemStockDeltaByCode(delta, updatedAt, normalizedCode)
    }
}

/**
 * Returns null only when name, phone and email are all blank; otherwise the trimmed name is kept
 * even if empty, and a blank phone or email becomes null, so name "  " with phone " 555 " gives
 * name "" and phone "555".
 */
internal fun buildSaleCustomerInput(
    name: String?,
    phone: String?,
    email: String?,
): SaleCustomerInput? {
    val normalizedName = name?.trim().orEmpty()
    val normalizedPhone = phone?.trim()?.takeIf { it.isNotEmpty() }
    val normalizedEmail = email?.trim()?.takeIf { it.isNotEmpty() }
    return if (normalizedName.isBlank() && normalizedPhone == null && normalizedEmail == null) {
        null
    } else {
        SaleCustomerInput(
            uid = null,
            name = normalizedName,
            phone = normalizedPhone,
            email = normalizedEmail,
        )
    }
}

/**
 * Returns the JVM implementation bound to the given session database holder.
 */
fun createTransactionHistoryRepository(
    sessionDatabaseHolder: SessionDatabaseHolder,
): TransactionHistoryRepository = JvmTransactionHistoryRepository(sessionDatabaseHolder)

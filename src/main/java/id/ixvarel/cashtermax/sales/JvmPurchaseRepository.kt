/*
 * Reads purchasable catalog items and records purchases against the session's database. Both
 * lookups map rows to PurchaseCatalogItem, treating a missing buy price as 0.0 and stock_enable 1
 * as enabled. submitPurchase drops invalid lines, totals the rest and writes one header plus one
 * line row per item inside a single transaction, raising stock for stock-enabled items as it goes.
 * An edit first reads the old lines' start stocks and the first start stocks, removes the old
 * purchase, then reinserts under the same id.
 */
package id.ixvarel.cashtermax.sales

import id.ixvarel.cashtermax.auth.UserSession
import id.ixvarel.cashtermax.db.SessionDatabaseHolder

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.UUID
import kotlin.math.abs

/**
 * Every database access goes through sessionDatabaseHolder.withDatabase, so each call works on the
 * database bound to the given session.
 */
internal class JvmPurchaseRepository(
    private val sessionDatabaseHolder: SessionDatabaseHolder,
) : PurchaseRepository {
    /**
     * The trimmed query and a limit clamped to 1..MAX_ITEM_LIMIT go to selectPurchasableItems, so
     * a limit of 0 becomes 1 and 1000 becomes 500.
     */
    override suspend fun loadItems(
        session: UserSession,
        searchQuery: String,
        limit: Int,
    ): List<PurchaseCatalogItem> {
        val normalizedQuery = searchQuery.trim()
        return sessionDatabaseHolder.withDatabase(session) { database ->
            database.ixvarelMaxDatabaseQueries.selectPurchasableItems(
                query = normalizedQuery,
                maxLimit = limit.coerceIn(1, MAX_ITEM_LIMIT),
            ).executeAsList().map { row ->
                PurchaseCatalogItem(
                    uid = row.uid,
                    itemCode = row.item_code,
                    itemName = row.item_name,
                    buyPrice = row.item_buy_price ?: 0.0,
                    stock = row.item_stock,
                    stockEnabled = row.stock_enable == 1L,
                    unit = row.unit,
                )
            }
        }
    }

    /**
     * Codes are trimmed, blanks dropped and duplicates removed ignoring case, keeping the first
     * spelling, so " ab" and "AB" yield one lookup for "ab". Each code is queried on its own,
     * codes with no row are skipped, and results keep input order.
     */
    override suspend fun loadItemsByCodes(
        session: UserSession,
        itemCodes: List<String>,
    ): List<PurchaseCatalogItem> {
        val normalizedCodes = itemCodes
            .asSequence()
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .distinctBy { it.lowercase(Locale.ROOT) }
            .toList()
        if (normalizedCodes.isEmpty()) {
            return emptyList()
        }
        return sessionDatabaseHolder.withDatabase(session) { database ->
            normalizedCodes.mapNotNull { itemCode ->
                database.ixvarelMaxDatabaseQueries.selectPurchasableItemByCode(itemCode)
                    .executeAsOneOrNull()
                    ?.let { row ->
                        PurchaseCatalogItem(
                            uid = row.uid,
                            itemCode = row.item_code,
                            itemName = row.item_name,
                            buyPrice = row.item_buy_price ?: 0.0,
                            stock = row.item_stock,
                            stockEnabled = row.stock_enable == 1L,
                            unit = row.unit,
                        )
                    }
            }
        }
    }

    override suspend fun submitPurchase(
        session: UserSession,
        input: SubmitPurchaseInput,
    ): SubmitPurchaseResult {
        // Lines with zero or negative quantity or price are dropped without error; only when none
        // remain is the purchase rejected.
        val lines = input.lines.filter { it.quantity > 0.0 && it.buyPrice > 0.0 }
        if (lines.isEmpty()) {
            throw IllegalStateException("Belum ada barang pembelian yang valid.")
        }

        // The total covers only the kept lines, for example 4 × 2.5 plus 1 × 1000 gives 1010.0.
        val totalAmount = lines.sumOf { it.buyPrice * it.quantity }
        val purchaseUid = UUID.randomUUID().toString()
        // Local time in this pattern is used for new headers and for edits whose original header
        // has no date.
        val dateInsert = LocalDateTime.now().format(DATE_TIME_FORMATTER)

        // Throwing inside database.transaction aborts it, so a failure on any line leaves no
        // partial header, lines or stock changes.
        val payId = sessionDatabaseHolder.withDatabase(session) { database ->
            var insertedPayId = 0L
            // An edit keeps the purchase's date and each item's start stock, so the lines stay in
            // their place among the item's transactions and the stock recap adds them up right.
            var originalStartStocks = emptyMap<String?, Double?>()
            var firstStarts = emptyMap<String, Double>()
            database.transaction {
                // An edit replaces the existing purchase, keeping its id.
                input.editPayId?.takeIf { it > 0L }?.let { existingPayId ->
                    val originalDate = database.ixvarelMaxDatabaseQueries.selectTrnBuyPayHeaderById(existingPayId)
                        .executeAsOneOrNull()?.date_insert
                    val originalLines = database.ixvarelMaxDatabaseQueries.selectTrnBuyLinesByPayId(existingPayId)
                        .executeAsList()
                    // Keyed by item uid; if the old purchase held the same item twice, the later
                    // line's start stock wins.
                    originalStartStocks = originalLines.associate { it.item_uid to it.start_stock }
                    // Both maps are read from the old and new item uids before
                    // deletePurchaseTransaction runs, while the old rows still exist.
                    firstStarts = firstStartStocks(database, originalLines.map { it.item_uid } + lines.map { it.itemUid })
                    // Deletion must come before insertTrnBuyPayWithId, since the header is
                    // reinserted under the same pay id.
                    deletePurchaseTransaction(database, existingPayId, handOnFirstStartStock = false)
                    database.ixvarelMaxDatabaseQueries.insertTrnBuyPayWithId(
                        pay_id = existingPayId,
                        date_insert = originalDate ?: dateInsert,
                        pay_total = totalAmount,
                        pay_buy_uid = purchaseUid,
                    )
                    insertedPayId = existingPayId
                } ?: run {
                    database.ixvarelMaxDatabaseQueries.insertTrnBuyPay(
                        date_insert = dateInsert,
                        pay_total = totalAmount,
                        pay_buy_uid = purchaseUid,
                    )
                    // The new id is read right after the insert, inside the same transaction.
                    insertedPayId = database.ixvarelMaxDatabaseQueries.selectLastInsertedRowId()
                        .executeAsOne()
                }
                if (insertedPayId <= 0L) {
                    throw IllegalStateException("Gagal membuat header pembelian.")
                }
                // Each line re-reads the item, so a second line for the same item starts from the
                // stock the first line just wrote.
                lines.forEach { line ->
                    val currentItem = database.ixvarelMaxDatabaseQueries.selectManagedItemDetailByUid(line.itemUid)
                        .executeAsOneOrNull()
                        ?: throw IllegalStateException("Barang ${line.itemCode ?: line.itemUid} sudah tidak tersedia.")
                    // A null status counts as active and a null product type as a plain item.
                    if ((currentItem.status ?: 1L) != 1L) {
                        throw IllegalStateException("Barang ${line.itemName ?: line.itemCode ?: line.itemUid} sudah nonaktif.")
                    }
                    if ((currentItem.product_type ?: 1L).toInt() != 1) {
                        throw IllegalStateException("Pembelian saat ini hanya mendukung barang biasa.")
                    }
                    if (input.autoUpdateItemBuyPrice) {
                        val currentBuyPrice = currentItem.item_buy_price ?: 0.0
                        // The stored price changes only when it differs by more than
                        // PRICE_EPSILON, so float noise causes no write.
                        if (abs(currentBuyPrice - line.buyPrice) > PRICE_EPSILON) {
                            database.ixvarelMaxDatabaseQueries.updateMstItemBuyPriceByUid(
                                item_buy_price = line.buyPrice,
                                uid = currentItem.uid,
                            )
                        }
                    }
                    val startStock = currentItem.item_stock ?: 0.0
                    val stockEnabled = currentItem.stock_enable == 1L
                    // With stock 10 and quantity 3 the item ends at 13; without stock tracking it
                    // stays at 10.
                    val endStock = if (stockEnabled) startStock + line.quantity else startStock
                    // The override applies only on edits; a new purchase uses the item's current
                    // stock.
                    val lineStartStock = originalStartStocks[currentItem.uid] ?: startStock
                    if (stockEnabled) {
                        database.ixvarelMaxDatabaseQueries.updateMstItemStockByUid(
                            item_stock = endStock,
                            uid = currentItem.uid,
                        )
                    }
                    database.ixvarelMaxDatabaseQueries.insertTrnBuy(
                        buy_pay_id = insertedPayId,
                        buy_item_uid = currentItem.uid,
                        buy_item_code = line.itemCode ?: currentItem.item_code,
                        buy_item_name = line.itemName ?: currentItem.item_name,
                        buy_item_buy_price = line.buyPrice,
                        buy_item_count = line.quantity,
                        buy_item_unit = line.unit ?: currentItem.unit,
                        buy_item_subtotal = line.buyPrice * line.quantity,
                        buy_stock_begin = lineStartStock,
                        buy_stock_end = lineStartStock + endStock - startStock,
                        buy_note = null,
                        buy_buy_uid = UUID.randomUUID().toString(),
                    )
                }
                // Runs after every line is inserted and still inside the transaction; firstStarts
                // is empty unless this is an edit.
                handOnFirstStartStocks(database, firstStarts)
            }
            insertedPayId
        }

        return SubmitPurchaseResult(
            payId = payId,
            lineCount = lines.size,
            totalAmount = totalAmount,
            message = if ((input.editPayId ?: 0L) > 0L) {
                "Pembelian berhasil diperbarui. No. pembelian $payId."
            } else {
                "Pembelian berhasil disimpan. No. pembelian $payId."
            },
        )
    }

    /**
     * MAX_ITEM_LIMIT caps catalog searches, PRICE_EPSILON is the price-change tolerance, and the
     * formatter writes dates with a fixed locale.
     */
    private companion object {
        const val MAX_ITEM_LIMIT = 500
        const val PRICE_EPSILON = 0.000001
        val DATE_TIME_FORMATTER: DateTimeFormatter =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US)
    }
}

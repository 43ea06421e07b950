/*
 * Reads and deletes sales and purchase history through the database tied to a session, turning
 * query rows into history entries and detail models. Every public method passes the caller's
 * session to sessionDatabaseHolder.withDatabase and does its work inside that block. The SALES and
 * CREDIT tabs share the sale queries, and CREDIT differs only by the credit flag in the list
 * query. PURCHASE reads the buy queries instead. Deletions run inside a database transaction so
 * their statements apply together.
 */
package id.ixvarel.cashtermax.sales

import id.ixvarel.cashtermax.auth.UserSession
import id.ixvarel.cashtermax.db.SessionDatabaseHolder

/**
 * Keeps no state besides the holder, so the session passed to each call decides which database it
 * uses.
 */
internal class JvmTransactionHistoryRepository(
    private val sessionDatabaseHolder: SessionDatabaseHolder,
) : TransactionHistoryRepository {
    /**
     * Returns at most the clamped limit of rows for the tab, matched against the trimmed keyword;
     * the matching and ordering happen in the queries.
     */
    override suspend fun loadEntries(
        session: UserSession,
        tab: TransactionHistoryTab,
        searchQuery: String,
        limit: Int,
    ): List<TransactionHistoryEntry> {
        // Trimming strips surrounding spaces, so "  abc " is sent as "abc" and a query of spaces
        // only is sent as empty.
        val normalizedSearch = searchQuery.trim()
        // The limit is clamped to 1..5000 and then widened to Long for the query parameter: 0 or a
        // negative limit becomes 1, and 20000 becomes 5000.
        val normalizedLimit = limit.coerceIn(MIN_LIMIT, MAX_LIMIT).toLong()
        return sessionDatabaseHolder.withDatabase(session) { database ->
            when (tab) {
                // Both tabs run the same sale query. CREDIT passes is_credit 1 and SALES passes 0,
                // and a null total_price is shown as 0.0.
                TransactionHistoryTab.SALES, TransactionHistoryTab.CREDIT ->
                    database.ixvarelMaxDatabaseQueries.selectHistorySellingTransactions(
                        is_credit = if (tab == TransactionHistoryTab.CREDIT) 1L else 0L,
                        keyword = normalizedSearch,
                        limit = normalizedLimit,
                    ).executeAsList().map { row ->
                        TransactionHistoryEntry(
                            id = row.pay_row_id,
                            uid = row.pay_uid,
                            dateInsert = row.date_insert,
                            totalPrice = row.total_price ?: 0.0,
                            totalItem = row.total_item,
                            payAmount = row.pay,
                            changeAmount = row.change,
                            customerName = row.customer_name,
                            customerEmail = row.customer_email,
                            customerPhone = row.customer_phone,
                            paymentMethod = row.payment_method,
                        )
                    }

                // Purchase rows carry no payment, change or customer columns, so those entry
                // fields are not set here.
                TransactionHistoryTab.PURCHASE ->
                    database.ixvarelMaxDatabaseQueries.selectHistoryBuyingTransactions(
                        keyword = normalizedSearch,
                        limit = normalizedLimit,
                    ).executeAsList().map { row ->
                        TransactionHistoryEntry(
                            id = row.buy_pay_row_id,
                            uid = row.buy_pay_uid,
                            dateInsert = row.date_insert,
                            totalPrice = row.total_price ?: 0.0,
                            totalItem = row.total_item,
                        )
                    }
            }
        }
    }

    /**
     * Builds the full detail for one payment id. It throws if the header is missing, and also if
     * the header has no lines.
     */
    override suspend fun loadDetail(
        session: UserSession,
        tab: TransactionHistoryTab,
        payId: Long,
    ): TransactionHistoryDetail {
        return sessionDatabaseHolder.withDatabase(session) { database ->
            when (tab) {
                TransactionHistoryTab.SALES, TransactionHistoryTab.CREDIT -> {
                    // A missing header stops the lookup with error(), which throws
                    // IllegalStateException before any lines are read.
                    val header = database.ixvarelMaxDatabaseQueries.selectTrnPayHeaderById(payId)
                        .executeAsOneOrNull()
                        ?: error("Transaksi penjualan tidak ditemukan.")
                    // Each line with a blank or null uid costs one extra lookup by item code,
                    // limited to product type 1. When no match exists, the uid becomes an empty
                    // string. Every sale line is rebuilt with stock tracking off.
                    val lines = database.ixvarelMaxDatabaseQueries.selectTrnSellLinesByPayId(payId)
                        .executeAsList()
                        .map { row ->
                            SaleLineInput(
                                // A blank or missing uid is resolved through the item code.
                                itemUid = row.item_uid?.takeIf(String::isNotBlank)
                                    ?: row.item_code?.let { code ->
                                        database.ixvarelMaxDatabaseQueries.selectItemUidByCodeAndProductType(
                                            code = code,
                                            product_type = 1L,
                                        ).executeAsOneOrNull()
                                    }.orEmpty(),
                                itemCode = row.item_code,
                                itemName = row.item_name,
                                sellPrice = row.sell_price ?: 0.0,
                                buyPrice = row.buy_price_mst,
                                quantity = row.quantity ?: 0.0,
                                unit = row.unit,
                                productType = (row.product_type ?: 1L).toInt(),
                                discount = row.discount,
                                discountType = normalizeSaleDiscountType((row.discount_type ?: 1L).toInt()),
                                stockEnabled = false,
                            )
                        }
                    // A header with no sale lines is treated as not found, so a returned sale
                    // detail never has an empty lines list.
                    if (lines.isEmpty()) {
                        error("Detail transaksi penjualan tidak ditemukan.")
                    }
                    // Null header amounts become 0.0, and subTotal falls back to total_price. For
                    // example, a null sub_total with a total_price of 25000.0 gives a subTotal of
                    // 25000.0.
                    TransactionHistoryDetail.Sale(
                        detail = TransactionHistorySaleDetail(
                            payId = header._id,
                            payUid = header.uid,
                            dateInsert = header.date_insert,
                            totalPrice = header.total_price ?: 0.0,
                            payAmount = header.pay ?: 0.0,
                            changeAmount = header.change ?: 0.0,
                            paymentMethod = header.payment_method,
                            subTotal = header.sub_total ?: (header.total_price ?: 0.0),
                            discountTotalPercent = header.discount_total_percent ?: 0.0,
                            discountTotalNominal = header.discount_total_nominal ?: 0.0,
                            taxName = header.tax_name,
                            taxPercent = header.tax_percent ?: 0.0,
                            taxNominal = header.tax_nominal ?: 0.0,
                            customer = buildSaleCustomerInput(
                                name = header.customer_name,
                                email = header.customer_email,
                                phone = header.customer_phone,
                            ),
                            cashierName = header.cashier_name,
                            lines = lines,
                        ),
                    )
                }

                // The purchase path follows the sale path with fewer fields: a header lookup, line
                // mapping, and the same check for empty lines.
                TransactionHistoryTab.PURCHASE -> {
                    val header = database.ixvarelMaxDatabaseQueries.selectTrnBuyPayHeaderById(payId)
                        .executeAsOneOrNull()
                        ?: error("Transaksi pembelian tidak ditemukan.")
                    // Purchase lines resolve a blank or null uid through the item code with
                    // product type 1, just as sale lines do. A null buy price or quantity defaults
                    // to 0.0.
                    val lines = database.ixvarelMaxDatabaseQueries.selectTrnBuyLinesByPayId(payId)
                        .executeAsList()
                        .map { row ->
                            PurchaseLineInput(
                                itemUid = row.item_uid?.takeIf(String::isNotBlank)
                                    ?: row.item_code?.let { code ->
                                        database.ixvarelMaxDatabaseQueries.selectItemUidByCodeAndProductType(
                                            code = code,
                                            product_type = 1L,
                                        ).executeAsOneOrNull()
                                    }.orEmpty(),
                                itemCode = row.item_code,
                                itemName = row.item_name,
                                buyPrice = row.buy_price ?: 0.0,
                                quantity = row.quantity ?: 0.0,
                                unit = row.unit,
                            )
                        }
                    if (lines.isEmpty()) {
                        error("Detail transaksi pembelian tidak ditemukan.")
                    }
                    TransactionHistoryDetail.Purchase(
                        detail = TransactionHistoryPurchaseDetail(
                            payId = header._id,
                            payUid = header.uid,
                            dateInsert = header.date_insert,
                            totalPrice = header.total_price ?: 0.0,
                            lines = lines,
                        ),
                    )
                }
            }
        }
    }

    /**
     * Deletes one payment's data for the tab inside a single database transaction, so an exception
     * thrown by the delete helper rolls back its partial deletes.
     */
    override suspend fun deleteTransaction(
        session: UserSession,
        tab: TransactionHistoryTab,
        payId: Long,
    ) {
        sessionDatabaseHolder.withDatabase(session) { database ->
            database.transaction {
                when (tab) {
                    // CREDIT uses the sale delete path because credit sales are read from the same
                    // sale query as SALES.
                    TransactionHistoryTab.SALES, TransactionHistoryTab.CREDIT ->
                        deleteSaleTransaction(database, payId)

                    TransactionHistoryTab.PURCHASE -> deletePurchaseTransaction(database, payId)
                }
            }
        }
    }

    /**
     * Deletes every sale and purchase line and header and resets item stock in one transaction, so
     * a failure partway leaves all tables unchanged.
     */
    override suspend fun deleteAllTransactions(session: UserSession) {
        sessionDatabaseHolder.withDatabase(session) { database ->
            database.transaction {
                // Lines are deleted before their payment headers for both sales and purchases, and
                // the stock reset runs last.
                database.ixvarelMaxDatabaseQueries.deleteAllTrnSell()
                database.ixvarelMaxDatabaseQueries.deleteAllTrnPay()
                database.ixvarelMaxDatabaseQueries.deleteAllTrnBuy()
                database.ixvarelMaxDatabaseQueries.deleteAllTrnBuyPay()
                database.ixvarelMaxDatabaseQueries.resetAllMstItemStock()
            }
        }
    }

    /**
     * These are the bounds that loadEntries uses to clamp the requested row limit.
     */
    private companion object {
        const val MIN_LIMIT = 1
        const val MAX_LIMIT = 5000
    }
}

/*
 * Runs the generated queries against a real account database. Before each test, the workspace
 * opens and then closes a database for a random user id, which creates the file with its schema,
 * triggers and seed values. The test then reopens that file directly. One test checks that pulled
 * upserts update in place and add no pending sync entries, and that a pulled value equal to a
 * seeded one replaces the seeded row instead of aborting. The other checks the stock recap from
 * sale and purchase lines and the inclusive day bounds of the report range queries, where an empty
 * bound means no bound.
 */
package id.ixvarel.cashtermax.db

import id.ixvarel.cashtermax.auth.UserSession
import id.ixvarel.cashtermax.workspace.createWorkspaceRepository
import kotlinx.coroutines.runBlocking
import java.util.UUID
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals

/**
 * The SQL rules the sync and the stock recap rest on, on an account database opened (and its
 * triggers installed) by the workspace.
 */
class IxvarelMaxDatabaseQueriesTest {
    /**
     * Set in openAccountDatabase before each test and closed after it.
     */
    private lateinit var connection: DesktopDatabaseConnection
    /**
     * A getter, so it always goes through the current connection.
     */
    private val queries get() = connection.database.ixvarelMaxDatabaseQueries

    @BeforeTest
    fun openAccountDatabase() = runBlocking {
        // A random user id gives each test its own database file.
        val session = UserSession("db-${UUID.randomUUID()}", "a@example.com", "A", "google", 0L)
        val workspace = createWorkspaceRepository()
        // Opening through the workspace creates the schema and installs triggers and seed rows;
        // closing it lets the test reopen the file on its own.
        workspace.open(session)
        workspace.close()
        connection = openDesktopDatabase(resolveDesktopAccountDatabasePath(session.userId))
    }

    @AfterTest
    fun closeAccountDatabase() {
        connection.driver.close()
    }

    @Test
    fun pulledTransactionUpsertKeepsRowIdAndPulledSeedValueDoesNotAbort() {
        upsertPay(uid = "pay-1", total = 10_000.0, updatedAt = 1_000L)
        val rowId = queries.selectTrnPayRowIdByUid("pay-1").executeAsOne()
        // Baseline taken after the first upsert, so only the second upsert's effect is compared.
        val pending = queries.countPendingSyncQueue().executeAsOne()

        upsertPay(uid = "pay-1", total = 15_000.0, updatedAt = 2_000L)

        // The second upsert for the same uid updates the existing row: the row id is unchanged and
        // the total is now 15,000.
        assertEquals(rowId, queries.selectTrnPayRowIdByUid("pay-1").executeAsOne())
        assertEquals(15_000.0, queries.selectTrnPayByUid("pay-1").executeAsOne().total_price)
        // The update adds no pending sync entry.
        assertEquals(pending, queries.countPendingSyncQueue().executeAsOne())

        // "Tunai" and 5000 were seeded here under random uids; the pulled rows replace them.
        queries.upsertMstPaymentMethod(payment_method = "Tunai", sync_status = 2L, updated_at = 3_000L, uid = "remote-tunai")
        queries.upsertMstMoneyNominal(money_nominal = 5_000L, sync_status = 2L, updated_at = 3_000L, uid = "remote-5000")
        assertEquals(1L, queries.countPaymentMethods().executeAsOne())
        assertEquals("Tunai", queries.selectPaymentMethodByUid("remote-tunai").executeAsOne().payment_method)
        // The nominals come back in ascending order with 5,000 only once.
        assertEquals(listOf(5_000L, 10_000L, 20_000L, 50_000L, 100_000L), queries.selectMoneyNominals().executeAsList())
    }

    @Test
    fun stockRecapAddsUpTransactionLinesAndKeepsStockOfItemsWithoutLines() {
        // item-sold has sale and purchase lines; item-imported has none.
        insertItem(uid = "item-sold", stock = 0.0)
        insertItem(uid = "item-imported", stock = 7.0)
        queries.insertTrnPay("2026-01-02 10:00:00", 2.0, 2.0, 0.0, null, null, null, "Tunai", 2.0, 0.0, 0.0, null, 0.0, 0.0, null, null, "sale-1")
        val payId = queries.selectTrnPayRowIdByUid("sale-1").executeAsOne()
        queries.insertTrnSell(payId, "item-sold", "item-sold", "Barang", 1.0, 2.0, "pcs", 2.0, 10.0, 8.0, 1L, null, 1.0, null, 1L, "line-1")
        queries.insertTrnBuyPay("2026-01-03 10:00:00", 5.0, "buy-1")
        val buyPayId = queries.selectTrnBuyPayRowIdByUid("buy-1").executeAsOne()
        queries.insertTrnBuy(buyPayId, "item-sold", "item-sold", "Barang", 1.0, 5.0, "pcs", 5.0, 8.0, 13.0, null, "buy-line-1")

        // The recap rebuilds item stock from the transaction lines.
        queries.recapMstItemStock()

        // item-sold ends at 13.0 even though its stored stock was 0, so its value comes from the
        // lines.
        assertEquals(13.0, queries.selectManagedItemDetailByUid("item-sold").executeAsOne().item_stock)
        // An item with no lines keeps its stored stock.
        assertEquals(7.0, queries.selectManagedItemDetailByUid("item-imported").executeAsOne().item_stock)
        // Inclusive day bounds; an empty bound is no bound.
        assertEquals(1, queries.selectReportSellEntriesInRange("2026-01-02", "2026-01-02").executeAsList().size)
        // Both bounds empty returns every purchase payment, and there is one.
        assertEquals(1, queries.selectReportBuyPayEntriesInRange("", "").executeAsList().size)
        // A start on the day after the only sale, with an open end, finds no sale header.
        assertEquals(0, queries.selectReportPayHeadersInRange("2026-01-03", "").executeAsList().size)
    }

    /**
     * Writes a payment row with sync_status 2 and then finalizes it to 0 with the same updated_at,
     * the same write path for every call.
     */
    private fun upsertPay(uid: String, total: Double, updatedAt: Long) {
        queries.upsertTrnPay(
            date_insert = "2026-01-01 08:00:00", total_price = total, pay = total, change = 0.0,
            customer_name = null, customer_email = null, customer_phone = null, payment_method = "Tunai",
            sub_total = total, discount_total_percent = 0.0, discount_total_nominal = 0.0, tax_name = null,
            tax_percent = 0.0, tax_nominal = 0.0, cashier_id = null, cashier_name = null,
            sync_status = 2L, updated_at = updatedAt, uid = uid,
        )
        queries.updateTrnPayFinalizeSyncState(sync_status = 0L, updated_at = updatedAt, uid = uid)
    }

    /**
     * The item code equals the uid, so tests can pass one string as both.
     */
    private fun insertItem(uid: String, stock: Double) {
        queries.upsertMstItem(
            item_code = uid, item_name = "Barang", item_buy_price = 1.0, item_sell_price = 1.0,
            item_stock = stock, stock_enable = 1L, product_type = 1L, active = 1L, unit = "pcs",
            discount = null, discount_type = 1L, packet_buy_price = null, packet_buy_quantity = null,
            packet_sell_price = null, packet_sell_quantity = null, is_deleted = 0L, updated_at = 1L, uid = uid,
        )
    }
}

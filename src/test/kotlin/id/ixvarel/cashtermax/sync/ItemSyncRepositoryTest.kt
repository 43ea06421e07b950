/*
 * Runs the item sync between two account databases of one user, each placed under its own
 * user.home, against a local server started by StandInServer. One more run uses an in-memory
 * SyncApiService instead. Each test switches devices with useDevice, writes data through the item
 * and sales repositories, calls syncItems and reads the results back through query. The order of
 * the useDevice calls therefore decides which database each step touches. The cases are a push
 * that empties the queue and seeds a new database, a change flowing back on the next sync, a
 * refused push, and a paged full pull.
 */
package id.ixvarel.cashtermax.sync

import id.ixvarel.cashtermax.auth.DesktopRuntimeConfigLoader
import id.ixvarel.cashtermax.auth.StandInServer
import id.ixvarel.cashtermax.auth.UserSession
import id.ixvarel.cashtermax.db.IxvarelMaxDatabase
import id.ixvarel.cashtermax.db.createSessionDatabaseHolder
import id.ixvarel.cashtermax.db.openDesktopDatabase
import id.ixvarel.cashtermax.db.resolveDesktopAccountDatabasePath
import id.ixvarel.cashtermax.network.createIxvarelJson
import id.ixvarel.cashtermax.sales.SaleAdjustmentMode
import id.ixvarel.cashtermax.sales.SaleCustomerInput
import id.ixvarel.cashtermax.sales.SaleLineInput
import id.ixvarel.cashtermax.sales.SaveManagedItemInput
import id.ixvarel.cashtermax.sales.SubmitSaleInput
import id.ixvarel.cashtermax.sales.createItemManagementRepository
import id.ixvarel.cashtermax.sales.createSalesRepository
import id.ixvarel.cashtermax.workspace.createWorkspaceRepository
import java.nio.file.Path
import java.nio.file.Paths
import java.util.Base64
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFails
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

/**
 * Two "devices" of one user are two account databases under two user homes, synced through the
 * stand-in server (stubs/stand_in_server.py with stubs/sync_server.py) started on a free port.
 */
class ItemSyncRepositoryTest {
    /**
     * Kept so that stopServer can restore user.home after each test.
     */
    private val originalHome = System.getProperty("user.home")
    /**
     * nanoTime makes the device folders unique for each run, so databases from earlier runs are
     * not opened.
     */
    private val run = System.nanoTime()
    private val deviceA = Paths.get(originalHome, "sync-$run-a")
    private val deviceB = Paths.get(originalHome, "sync-$run-b")
    /**
     * Both devices share this one session and user id, so only user.home tells them apart.
     */
    private val session = session(sub = "sync-owner")
    private val server = StandInServer()

    /**
     * Runs after every test, including failed ones, to close the server and restore user.home.
     */
    @AfterTest
    fun stopServer() {
        server.close()
        System.setProperty("user.home", originalHome)
    }

    @Test
    fun pushEmptiesQueueAndNewDatabaseOfSameUserBootstrapsItemsCustomersSalesAndStock() = runBlocking {
        useDevice(deviceA)
        val itemUid = createItem(stock = 10.0)
        // The item starts with 10 in stock, and selling 2 leaves 8, which the other device must
        // receive.
        val payUid = sellTwoToNewCustomer(itemUid)
        // The token refresh cannot reach its server: the stored ID token is used instead.
        System.setProperty("cashtermax.firebaseTokenRefreshUrl", StandInServer.closedPortUrl() + "token")
        // The sync is given a refresh token so that a refresh is attempted, and the result message
        // must still report that local data was sent.
        val result = createItemSyncRepository().syncItems(session.copy(firebaseRefreshToken = "refresh"))
        assertTrue(result.message.contains("data lokal dikirim"), result.message)
        // After a successful push, no row stays pending.
        assertEquals(0L, query { it.ixvarelMaxDatabaseQueries.countPendingSyncQueue().executeAsOne() })
        val stockA = query { it.ixvarelMaxDatabaseQueries.selectManagedItemDetailByUid(itemUid).executeAsOne().item_stock }
        assertEquals(8.0, stockA)

        useDevice(deviceB)
        // Device B starts with an empty database, so this first sync has to bring down the item,
        // the customer and the sale lines.
        createItemSyncRepository().syncItems(session)
        query { database ->
            val queries = database.ixvarelMaxDatabaseQueries
            val item = queries.selectManagedItemDetailByUid(itemUid).executeAsOne()
            assertEquals("Kopi", item.item_name)
            // B must hold the same stock of 8 that A computed after the sale.
            assertEquals(stockA, item.item_stock)
            // Empty filters with a limit of 10 list every customer, and exactly one was created.
            val customers = queries.selectCustomersForLookup("", "", "", "", 10L).executeAsList()
            assertEquals(listOf("Budi"), customers.map { it.customer_name })
            val payId = queries.selectTrnPayRowIdByUid(payUid).executeAsOne()
            val lines = queries.selectTrnSellLinesByPayId(payId).executeAsList()
            assertEquals(listOf(2.0), lines.map { it.quantity })
        }
    }

    @Test
    fun itemChangedInSecondDatabaseReachesFirstOnItsNextSync() = runBlocking {
        useDevice(deviceA)
        val itemUid = createItem(stock = 5.0)
        createItemSyncRepository().syncItems(session)
        useDevice(deviceB)
        createItemSyncRepository().syncItems(session)
        // Passing existingUid edits the same item on B, renaming it and setting the stock to 7,
        // and the next sync pushes that change.
        createItem(stock = 7.0, name = "Kopi Susu", existingUid = itemUid)
        createItemSyncRepository().syncItems(session)

        useDevice(deviceA)
        // A's pull must replace its local name and its stock of 5 with B's values.
        createItemSyncRepository().syncItems(session)
        val item = query { it.ixvarelMaxDatabaseQueries.selectManagedItemDetailByUid(itemUid).executeAsOne() }
        assertEquals("Kopi Susu", item.item_name)
        assertEquals(7.0, item.item_stock)
    }

    @Test
    fun refusedPushKeepsQueueAndRecordsError() = runBlocking {
        useDevice(deviceA)
        createItem(stock = 1.0)
        // The server rejects this ID token, so the push fails and syncItems throws.
        val refused = session.copy(firebaseIdToken = "not-a-token")
        assertFails { createItemSyncRepository().syncItems(refused) }
        val queued = query { it.ixvarelMaxDatabaseQueries.selectPendingSyncQueueForSupportedPush(100L).executeAsList() }
        assertTrue(queued.any { it.table_name == "mst_item" })
        // The queue keeps its rows, each with retry_count raised to 1 and the 401 status recorded
        // in last_error.
        assertTrue(queued.all { it.retry_count == 1L && it.last_error.orEmpty().contains("401") }, queued.toString())
    }

    @Test
    fun fullPullBatchMovesTheCursorOnlyToItsNewestEventSoTheRestArrive() = runBlocking {
        useDevice(deviceA)
        // A live server's clock runs ahead of the 201 stored events.
        val remote = (1..201).map { n ->
            SyncEventPayload("mst_item", "remote-$n", "UPSERT", 1_000L + n, buildJsonObject { put("item_name", JsonPrimitive("Barang $n")) })
        }
        // pull returns the events newer than sinceUpdatedAt, at most request.limit of them. Those
        // events carry updatedAt 1001 to 1201. If the cursor jumped to the serverTime of 9000
        // after a page, later pulls would return nothing, so the arrival of item 201 shows the
        // cursor stops at the newest event received.
        val api = object : SyncApiService {
            override suspend fun push(baseUrl: String, authorization: String, request: SyncPushRequest) = SyncPushResponse(success = true)
            override suspend fun pull(baseUrl: String, authorization: String, request: SyncPullRequest) =
                SyncPullResponse(serverTime = 9_000L, events = remote.filter { it.updatedAt > request.sinceUpdatedAt }.take(request.limit))
            override suspend fun refreshFirebaseIdToken(apiKey: String, refreshToken: String): String? = null
        }
        val json = createIxvarelJson()
        // The repository is given the in-memory api instead of HTTP, while its configuration still
        // comes from the desktop runtime loader.
        JvmItemSyncRepository(json, ItemSyncConfigLoader(DesktopRuntimeConfigLoader(json = json)), api).syncItems(session)
        assertEquals("Barang 201", query { it.ixvarelMaxDatabaseQueries.selectManagedItemDetailByUid("remote-201").executeAsOne().item_name })
    }

    /** Points user.home at the device's folder and opens its workspace (triggers, seeds) as App does. */
    private suspend fun useDevice(home: Path) {
        // This is set first, because the split between devices depends on the database paths being
        // resolved from user.home after this point.
        System.setProperty("user.home", home.toString())
        val workspace = createWorkspaceRepository()
        workspace.open(session)
        workspace.close()
    }

    private suspend fun createItem(stock: Double, name: String = "Kopi", existingUid: String? = null): String {
        // Each call gets its own holder and closes all of its connections in finally, so no
        // connection stays open when the test switches devices.
        val holder = createSessionDatabaseHolder()
        try {
            // With existingUid null a new item is created, and with a uid that item is updated.
            // Either way the item uid is returned.
            return createItemManagementRepository(holder).saveItem(
                session,
                SaveManagedItemInput(
                    existingUid = existingUid, itemCode = "BRG-1", itemName = name, buyPrice = 3000.0,
                    sellPrice = 5000.0, unit = "pcs", stockEnabled = true, currentStock = stock, discount = 0.0,
                    discountType = 0, packetBuyPrice = 0.0, packetBuyQuantity = 0.0, packetSellPrice = 0.0,
                    packetSellQuantity = 0.0,
                ),
            )
        } finally {
            holder.closeAll()
        }
    }

    private suspend fun sellTwoToNewCustomer(itemUid: String): String {
        // Two units at 5000 with a buy price of 3000, paid with exactly 10000, so there is no
        // change or credit. The customer has no uid and is recorded as new, which gives device B a
        // customer to receive.
        val line = SaleLineInput(itemUid, "BRG-1", "Kopi", 5000.0, 3000.0, 2.0, "pcs", 1, null, 0, true)
        return createSalesRepository().submitSale(
            session,
            SubmitSaleInput(
                paymentMethod = "Tunai", payAmount = 10000.0,
                transactionDiscountMode = SaleAdjustmentMode.NOMINAL, transactionDiscountValue = 0.0,
                taxMode = SaleAdjustmentMode.NOMINAL, taxValue = 0.0, lines = listOf(line),
                customer = SaleCustomerInput(uid = null, name = "Budi", phone = "0812", email = null),
            ),
        ).payUid
    }

    private fun <T> query(block: (IxvarelMaxDatabase) -> T): T {
        // Opens the account database at its path under the current user.home and closes the driver
        // afterwards, even on failure.
        val connection = openDesktopDatabase(resolveDesktopAccountDatabasePath(session.userId))
        try {
            return block(connection.database)
        } finally {
            connection.driver.close()
        }
    }

    private fun session(sub: String): UserSession {
        // Builds the token from a base64url JSON header and payload with no padding, followed by
        // an empty signature part. The sub claim identifies the user and also becomes the userId.
        val encoder = Base64.getUrlEncoder().withoutPadding()
        val token = encoder.encodeToString("""{"alg":"none"}""".toByteArray()) + "." +
            encoder.encodeToString("""{"sub":"$sub"}""".toByteArray()) + "."
        return UserSession(
            userId = sub, email = "owner@example.com", displayName = "Owner", authProvider = "google",
            lastAuthenticatedAtEpochMillis = 1L, firebaseIdToken = token,
        )
    }
}

/*
 * Exercises the per-account workspace database. Each test opens the repository for a session, may
 * write items through a second connection to the same file, and reads counts back with snapshot.
 * Together the tests show that a new database is seeded and a reopened one is not reseeded. They
 * also show how local inserts and edits feed pendingSyncCount while a pulled row does not. The
 * second connection is always closed before the repository, and snapshot is only called after
 * open.
 */
package id.ixvarel.cashtermax.workspace

import id.ixvarel.cashtermax.auth.UserSession
import id.ixvarel.cashtermax.db.openDesktopDatabase
import id.ixvarel.cashtermax.db.resolveDesktopAccountDatabasePath
import kotlinx.coroutines.runBlocking
import java.util.UUID
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class WorkspaceRepositoryTest {
    /**
     * The random UUID gives every test instance its own userId and so its own database path, which
     * means each test starts from a freshly seeded file.
     */
    private val session = UserSession(
        userId = "Workspace-${UUID.randomUUID()}",
        email = "owner@example.com",
        displayName = "Owner",
        authProvider = "google",
        lastAuthenticatedAtEpochMillis = 1_700_000_000_000L,
    )

    @Test
    fun openingNewAccountDatabaseSeedsItAndShowsItsCounts() = runBlocking<Unit> {
        val repository = createWorkspaceRepository()
        val snapshot = repository.open(session)
        repository.close()

        val expectedPath = resolveDesktopAccountDatabasePath(session.userId)
        assertEquals(expectedPath.toFile().absolutePath, snapshot.databasePath)
        assertTrue(expectedPath.startsWith(System.getProperty("user.home")))
        // The account folder is named after the userId in lower case, so a userId of
        // Workspace-<uuid> lands in a folder named workspace-<uuid>.
        assertEquals(session.userId.lowercase(), expectedPath.parent.fileName.toString())
        assertEquals(session.userId, snapshot.ownerUserId)
        assertEquals(0L, snapshot.itemCount)
        // Seeding leaves exactly one payment method and no items, cashiers or transactions.
        assertEquals(1L, snapshot.paymentMethodCount)
        assertEquals(0L, snapshot.cashierCount)
        assertEquals(0L, snapshot.transactionCount)
        // "Tunai" and the five money nominals went through the insert triggers.
        assertEquals(6L, snapshot.pendingSyncCount)
        assertEquals(emptyList(), snapshot.itemPreview)
    }

    @Test
    fun reopeningKeepsTheData() = runBlocking<Unit> {
        val repository = createWorkspaceRepository()
        repository.open(session)
        // A second connection to the same file writes the item while the repository's own
        // connection stays open.
        val connection = openDesktopDatabase(resolveDesktopAccountDatabasePath(session.userId))
        insertLocalItem(connection.database.ixvarelMaxDatabaseQueries, uid = "item-1", code = "A1")
        connection.driver.close()
        repository.close()

        val reopened = createWorkspaceRepository()
        val snapshot = reopened.open(session)
        reopened.close()

        assertEquals(1L, snapshot.itemCount)
        // Seeds are not repeated on an existing database.
        assertEquals(1L, snapshot.paymentMethodCount)
        // The six seed entries plus one for item-1 make 7.
        assertEquals(7L, snapshot.pendingSyncCount)
        // The preview holds the code, name, sell price and stock, which come from
        // insertLocalItem's fixed 12,000 sell price and stock of 5.
        assertEquals(listOf(ItemPreview("A1", "Barang A1", 12_000.0, 5.0)), snapshot.itemPreview)
    }

    @Test
    fun localItemInsertRaisesPendingSyncCount() = runBlocking<Unit> {
        val repository = createWorkspaceRepository()
        val before = repository.open(session).pendingSyncCount
        val connection = openDesktopDatabase(resolveDesktopAccountDatabasePath(session.userId))
        insertLocalItem(connection.database.ixvarelMaxDatabaseQueries, uid = "item-2", code = "B2")
        // snapshot rereads the counts on the already opened database without opening it again.
        val after = repository.snapshot(session)
        // Saving it again while it is still queued re-arms the same entry.
        insertLocalItem(connection.database.ixvarelMaxDatabaseQueries, uid = "item-2", code = "B2", name = "Barang B2 baru")
        val afterSecondSave = repository.snapshot(session)
        connection.driver.close()
        repository.close()

        assertEquals(before + 1, after.pendingSyncCount)
        assertEquals(1L, after.itemCount)
        // Equal counts show that the second save added no entry, while the preview shows the new
        // name.
        assertEquals(after.pendingSyncCount, afterSecondSave.pendingSyncCount)
        assertEquals("Barang B2 baru", afterSecondSave.itemPreview.single().itemName)
    }

    @Test
    fun localUpdateOfASyncedItemRaisesPendingSyncCount() = runBlocking<Unit> {
        val repository = createWorkspaceRepository()
        repository.open(session)
        val connection = openDesktopDatabase(resolveDesktopAccountDatabasePath(session.userId))
        val queries = connection.database.ixvarelMaxDatabaseQueries
        // A pulled row: written with sync_status 2, then finalized to 0; nothing is queued.
        queries.upsertMstItem(
            item_code = "C3", item_name = "Barang C3", item_buy_price = 1_000.0,
            item_sell_price = 2_000.0, item_stock = 4.0, stock_enable = 1L, product_type = 1L,
            status = 1L, unit = "pcs", discount = null, discount_type = 1L, packet_buy_price = null,
            packet_buy_quantity = null, packet_sell_price = null, packet_sell_quantity = null,
            sync_status = 2L, last_synced_at = 1_000L, uid = "item-3",
        )
        queries.updateMstItemFinalizeSyncState(sync_status = 0L, last_synced_at = 1_000L, uid = "item-3")
        // before is taken after the pulled row is in place, so the edit alone accounts for any
        // difference.
        val before = repository.snapshot(session).pendingSyncCount

        // The local form on an existing uid updates it and leaves updated_at to the trigger.
        insertLocalItem(queries, uid = "item-3", code = "C3", name = "Barang C3 baru")
        val afterEdit = repository.snapshot(session).pendingSyncCount
        connection.driver.close()
        repository.close()

        assertEquals(before + 1, afterEdit)
    }

    /**
     * Writes an item the way the local form does: buy price 10,000, sell price 12,000, stock 5,
     * active, not deleted and updated_at 1,000. The name defaults to Barang followed by the code.
     */
    private fun insertLocalItem(
        queries: id.ixvarel.cashtermax.db.IxvarelMaxDatabaseQueries,
        uid: String,
        code: String,
        name: String = "Barang $code",
    ) {
        queries.upsertMstItem(
            item_code = code, item_name = name, item_buy_price = 10_000.0,
            item_sell_price = 12_000.0, item_stock = 5.0, stock_enable = 1L, product_type = 1L,
            active = 1L, unit = "pcs", discount = null, discount_type = 1L, packet_buy_price = null,
            packet_buy_quantity = null, packet_sell_price = null, packet_sell_quantity = null,
            is_deleted = 0L, updated_at = 1_000L, uid = uid,
        )
    }
}

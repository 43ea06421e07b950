/*
 * Opens one database per signed-in user, prepares it for change syncing and reports a summary of
 * its contents. open closes any previous connection, opens the file resolved from the user id,
 * removes cashier sync triggers and their queued entries, installs insert, update and delete
 * triggers on each syncable table, and seeds owner metadata and default rows. Only then does it
 * cache the driver, database and user id. snapshot reuses that cache when the user id matches and
 * otherwise falls back to open, while close clears the cache and closes the driver.
 */
package id.ixvarel.cashtermax.workspace

import app.cash.sqldelight.db.SqlDriver

import id.ixvarel.cashtermax.auth.UserSession
import id.ixvarel.cashtermax.db.IxvarelMaxDatabase
import id.ixvarel.cashtermax.db.openDesktopDatabase
import id.ixvarel.cashtermax.db.resolveDesktopAccountDatabasePath

import java.nio.file.Path
import java.util.UUID

internal class JvmWorkspaceRepository : WorkspaceRepository {
    /**
     * These three fields are set together at the end of open and cleared together by close.
     * snapshot treats a non-null database plus a matching user id as a cache hit.
     */
    private var activeDriver: SqlDriver? = null
    private var activeDatabase: IxvarelMaxDatabase? = null
    private var activeSessionUserId: String? = null

    override suspend fun open(session: UserSession): WorkspaceSnapshot {
        // Releases any earlier driver before a new one is opened, so reopening, even for the same
        // user, never keeps two connections cached.
        close()

        val databasePath = resolveDatabasePath(session)
        val connection = openDesktopDatabase(databasePath)
        val driver = connection.driver
        val database = connection.database

        // Cleanup runs before the triggers are installed; mst_cashier is not in SYNCABLE_TABLES,
        // so its dropped triggers are not recreated here.
        cleanupLocalOnlyCashierSyncArtifacts(driver)
        ensureSyncQueueTriggers(driver)
        // Seeding runs after the triggers exist, so default rows whose sync_status is not 2 pass
        // through the insert trigger and are queued.
        seedWorkspace(database, session)

        // Cached only after every setup step has returned, so snapshot never reuses a
        // half-prepared database.
        activeDriver = driver
        activeDatabase = database
        activeSessionUserId = session.userId

        return buildWorkspaceSnapshot(
            session = session,
            databasePath = databasePath,
            database = database,
        )
    }

    override suspend fun snapshot(session: UserSession): WorkspaceSnapshot {
        val database = activeDatabase
        // A different user, or no open database, falls through to open, which closes the current
        // connection first.
        if (database != null && activeSessionUserId == session.userId) {
            return buildWorkspaceSnapshot(
                session = session,
                databasePath = resolveDatabasePath(session),
                database = database,
            )
        }

        return open(session)
    }

    override suspend fun close() {
        // The safe call makes close a no-op before open or when called twice.
        activeDatabase = null
        activeSessionUserId = null
        activeDriver?.close()
        activeDriver = null
    }

    private fun buildWorkspaceSnapshot(
        session: UserSession,
        databasePath: Path,
        database: IxvarelMaxDatabase,
    ): WorkspaceSnapshot {
        // Each count is a separate query; transactionCount adds the trn_pay and trn_sell counts,
        // so 3 payments and 5 sales give 8. The preview holds at most ITEM_PREVIEW_LIMIT rows,
        // copied field by field.
        return WorkspaceSnapshot(
            ownerUserId = session.userId,
            ownerEmail = session.email,
            ownerDisplayName = session.displayName,
            authProvider = session.authProvider,
            databasePath = databasePath.toFile().absolutePath,
            itemCount = database.ixvarelMaxDatabaseQueries.countItems().executeAsOne(),
            paymentMethodCount = database.ixvarelMaxDatabaseQueries.countPaymentMethods().executeAsOne(),
            cashierCount = database.ixvarelMaxDatabaseQueries.countCashiers().executeAsOne(),
            transactionCount = database.ixvarelMaxDatabaseQueries.countTrnPay().executeAsOne() +
                database.ixvarelMaxDatabaseQueries.countTrnSell().executeAsOne(),
            pendingSyncCount = database.ixvarelMaxDatabaseQueries.countPendingSyncQueue().executeAsOne(),
            itemPreview = database.ixvarelMaxDatabaseQueries.selectItemPreview(ITEM_PREVIEW_LIMIT.toLong())
                .executeAsList()
                .map { row ->
                    ItemPreview(
                        itemCode = row.item_code,
                        itemName = row.item_name,
                        sellPrice = row.item_sell_price,
                        stock = row.item_stock,
                    )
                },
        )
    }

    /**
     * Metadata is upserted on every open so it tracks the latest session, while default rows are
     * inserted only into empty tables.
     */
    private fun seedWorkspace(
        database: IxvarelMaxDatabase,
        session: UserSession,
    ) {
        database.ixvarelMaxDatabaseQueries.upsertMetadata(
            key = META_OWNER_USER_ID,
            value_ = session.userId,
        )
        database.ixvarelMaxDatabaseQueries.upsertMetadata(
            key = META_OWNER_EMAIL,
            value_ = session.email,
        )
        database.ixvarelMaxDatabaseQueries.upsertMetadata(
            key = META_OWNER_DISPLAY_NAME,
            value_ = session.displayName,
        )
        database.ixvarelMaxDatabaseQueries.upsertMetadata(
            key = META_AUTH_PROVIDER,
            value_ = session.authProvider,
        )
        // Stored as the decimal string of the epoch-millisecond value.
        database.ixvarelMaxDatabaseQueries.upsertMetadata(
            key = META_LAST_AUTHENTICATED_AT,
            value_ = session.lastAuthenticatedAtEpochMillis.toString(),
        )

        // Only an empty table is seeded, so deleting every payment method reseeds it on the next
        // open.
        if (database.ixvarelMaxDatabaseQueries.countPaymentMethods().executeAsOne() == 0L) {
            // Adding the index to now gives each seeded row a distinct updated_at value.
            val now = System.currentTimeMillis()
            DEFAULT_PAYMENT_METHODS.forEachIndexed { index, paymentMethod ->
                database.ixvarelMaxDatabaseQueries.insertPaymentMethod(
                    mst_payment_method_name = paymentMethod,
                    mst_payment_method_system = 0,
                    mst_payment_method_updated_at = now + index,
                    uid = UUID.randomUUID().toString(),
                )
            }
        }

        if (database.ixvarelMaxDatabaseQueries.countMoneyNominals().executeAsOne() == 0L) {
            val now = System.currentTimeMillis()
            // Five nominals get updated_at values now through now + 4.
            DEFAULT_MONEY_NOMINALS.forEachIndexed { index, moneyNominal ->
                database.ixvarelMaxDatabaseQueries.insertMoneyNominal(
                    mst_money_nominal_nominal = moneyNominal,
                    mst_money_nominal_system = 0,
                    mst_money_nominal_updated_at = now + index,
                    uid = UUID.randomUUID().toString(),
                )
            }
        }
    }

    private fun resolveDatabasePath(session: UserSession): Path {
        // The path depends only on the user id, so each user gets a separate database file.
        return resolveDesktopAccountDatabasePath(session.userId)
    }

    private fun ensureSyncQueueTriggers(driver: SqlDriver) {
        // Three statements per table give 30 per open. IF NOT EXISTS leaves existing triggers
        // untouched, so edits to the trigger SQL do not replace triggers already in a database.
        SYNCABLE_TABLES.forEach { tableName ->
            driver.execute(
                identifier = null,
                sql = buildInsertTriggerSql(tableName),
                parameters = 0,
            )
            driver.execute(
                identifier = null,
                sql = buildUpdateTriggerSql(tableName),
                parameters = 0,
            )
            driver.execute(
                identifier = null,
                sql = buildDeleteTriggerSql(tableName),
                parameters = 0,
            )
        }
    }

    private fun cleanupLocalOnlyCashierSyncArtifacts(driver: SqlDriver) {
        // Cashier changes stop being queued, and entries already pending for mst_cashier are
        // deleted.
        CASHIER_TRIGGER_NAMES.forEach { triggerName ->
            driver.execute(
                identifier = null,
                sql = "DROP TRIGGER IF EXISTS $triggerName",
                parameters = 0,
            )
        }

        driver.execute(
            identifier = null,
            sql = "DELETE FROM sync_queue WHERE table_name = 'mst_cashier'",
            parameters = 0,
        )
    }

    private fun buildInsertTriggerSql(tableName: String): String {
        // After an insert with sync_status other than 2, the trigger sets the row to status 1 with
        // a strictly later updated_at, then queues an UPSERT for its uid. Because updated_at
        // changes, this inner UPDATE fails the update trigger's WHEN clause and does not queue the
        // row twice.
        return "CREATE TRIGGER IF NOT EXISTS tgr_sync_${tableName}_insert AFTER INSERT ON $tableName " +
            "WHEN NEW.sync_status != 2 BEGIN " +
            "UPDATE $tableName SET sync_status = 1, updated_at = $NEXT_UPDATED_AT_SQL WHERE _id = NEW._id; " +
            "${buildQueueUpsertSql(tableName, "NEW.uid", "UPSERT")} END"
    }

    private fun buildUpdateTriggerSql(tableName: String): String {
        // This fires only when the writer changed neither sync_status nor updated_at. Writes that
        // set either column themselves, or set status 2, are not queued.
        return "CREATE TRIGGER IF NOT EXISTS tgr_sync_${tableName}_update AFTER UPDATE ON $tableName " +
            "WHEN NEW.sync_status != 2 AND NEW.sync_status = OLD.sync_status AND NEW.updated_at = OLD.updated_at BEGIN " +
            "UPDATE $tableName SET sync_status = 1, updated_at = $NEXT_UPDATED_AT_SQL WHERE _id = NEW._id; " +
            "${buildQueueUpsertSql(tableName, "NEW.uid", "UPSERT")} END"
    }

    private fun buildDeleteTriggerSql(tableName: String): String {
        // No row update is made here because the row is being removed; only a DELETE entry for
        // OLD.uid is queued.
        return "CREATE TRIGGER IF NOT EXISTS tgr_sync_${tableName}_delete BEFORE DELETE ON $tableName " +
            "WHEN OLD.sync_status != 2 BEGIN " +
            "${buildQueueUpsertSql(tableName, "OLD.uid", "DELETE")} END"
    }

    private fun buildQueueUpsertSql(
        tableName: String,
        uidRef: String,
        operation: String,
    ): String {
        // The INSERT adds a pending entry unless a constraint rejects it, and the UPDATE then
        // rewrites every entry for the same table and uid. A later change therefore resets the
        // entry to pending with the newest operation, so an insert followed by a delete leaves
        // DELETE. Table names and operations are placed into the SQL text from this class's own
        // constants.
        return "INSERT OR IGNORE INTO sync_queue " +
            "(table_name, uid, operation, updated_at, sync_status, retry_count, last_error) " +
            "VALUES ('$tableName', $uidRef, '$operation', $NOW_EPOCH_MILLIS_SQL, 0, 0, NULL); " +
            "UPDATE sync_queue " +
            "SET operation = '$operation', updated_at = $NOW_EPOCH_MILLIS_SQL, sync_status = 0, retry_count = 0, last_error = NULL " +
            "WHERE table_name = '$tableName' AND uid = $uidRef;"
    }

    private companion object {
        const val META_OWNER_USER_ID = "owner_user_id"
        const val META_OWNER_EMAIL = "owner_email"
        const val META_OWNER_DISPLAY_NAME = "owner_display_name"
        const val META_AUTH_PROVIDER = "auth_provider"
        const val META_LAST_AUTHENTICATED_AT = "last_authenticated_at"
        const val ITEM_PREVIEW_LIMIT = 8
        /**
         * This converts the SQLite julianday to Unix epoch milliseconds, since Julian day
         * 2440587.5 is the epoch and a day is 86,400,000 ms. For example, julianday 2440588.5
         * gives 86400000.
         */
        const val NOW_EPOCH_MILLIS_SQL = "(CAST((julianday('now') - 2440587.5) * 86400000 AS INTEGER))"
        /**
         * The result is always greater than the current updated_at. With updated_at 1000 and now
         * 900 it gives 1001, and with now 2000 it gives 2000.
         */
        const val NEXT_UPDATED_AT_SQL =
            "(CASE WHEN updated_at >= $NOW_EPOCH_MILLIS_SQL THEN updated_at + 1 ELSE $NOW_EPOCH_MILLIS_SQL END)"

        val DEFAULT_PAYMENT_METHODS = listOf("Tunai")
        val DEFAULT_MONEY_NOMINALS = listOf(
            5_000L,
            10_000L,
            20_000L,
            50_000L,
            100_000L,
        )
        /**
         * The trigger SQL uses _id, uid, sync_status and updated_at, so each table listed here
         * needs those columns.
         */
        val SYNCABLE_TABLES = listOf(
            "mst_customer",
            "mst_item",
            "mst_item_multi_price",
            "mst_wholesale_price",
            "mst_money_nominal",
            "mst_payment_method",
            "trn_pay",
            "trn_sell",
            "trn_buy_pay",
            "trn_buy",
        )
        /**
         * These are the names the trigger builders would produce for mst_cashier.
         */
        val CASHIER_TRIGGER_NAMES = listOf(
            "tgr_sync_mst_cashier_insert",
            "tgr_sync_mst_cashier_update",
            "tgr_sync_mst_cashier_delete",
        )
    }
}

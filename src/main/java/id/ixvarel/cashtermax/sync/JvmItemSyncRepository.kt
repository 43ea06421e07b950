/*
 * Syncs one account's desktop database with a sync server in two phases: queued local changes are
 * pushed first, and then server events are pulled in batches and applied locally. syncItems opens
 * the database and makes sure a device id and the scope revision are in place. It then calls
 * pushPendingChanges, which turns queue rows into payloads through the build*Payload methods, and
 * loops over pull and applySyncEvent, which hands each event to a per-table apply method guarded
 * by an updated-at comparison. All progress lives in metadata rows: the last-pull cursor, the
 * snapshot bootstrap cursor, the device id and the scope revision. The driver is closed in a
 * finally block, so each call owns its database connection for the whole run.
 */
package id.ixvarel.cashtermax.sync

import id.ixvarel.cashtermax.auth.UserSession
import id.ixvarel.cashtermax.db.IxvarelMaxDatabase
import id.ixvarel.cashtermax.db.openDesktopDatabase
import id.ixvarel.cashtermax.db.resolveDesktopAccountDatabasePath
import id.ixvarel.cashtermax.sales.SALE_DISCOUNT_TYPE_PERCENT
import id.ixvarel.cashtermax.sales.normalizeSaleDiscountType
import java.nio.file.Path
import java.util.Locale
import java.util.UUID
import kotlin.math.abs
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * Implements ItemSyncRepository with no fields that change between calls. The loader supplies the
 * base URL and the Firebase API key, and syncApiService carries out the push, pull and token
 * refresh requests. Every piece of sync progress is read from and written to the account database,
 * not kept in memory.
 */
internal class JvmItemSyncRepository(
    private val json: Json,
    private val configLoader: ItemSyncConfigLoader,
    private val syncApiService: SyncApiService
) : ItemSyncRepository {

    /**
     * Returns once a pull batch comes back shorter than PULL_BATCH_SIZE, or once MAX_PULL_LOOPS
     * responses have been applied; in the second case the message is flagged as limited.
     * syncedCount adds pushed queue rows to applied server events. A push failure, a pull failure
     * or an incomplete bootstrap cursor throws out of this method. Work already written before the
     * failure (deleted queue rows, applied events, a saved cursor) stays in the database.
     */
    override suspend fun syncItems(session: UserSession): ItemSyncResult {
        val config = configLoader.load()
        // The token is resolved before the database is opened, so a missing login fails without
        // touching local data.
        val authorization = buildAuthorizationHeader(session = session, config = config)
        val databasePath = resolveDatabasePath(session)
        val desktopDatabase = openDesktopDatabase(databasePath)
        val driver = desktopDatabase.driver
        val database = desktopDatabase.database

        try {
            // The same device id is sent with every push and pull from this database.
            val deviceId = getOrCreateDeviceId(database)
            // Must run before the cursor is read, because it can reset the stored pull cursor to
            // 0.
            ensureSyncScopeRevision(database)
            // Push always runs before pull. pushedCount counts only queue rows the server
            // acknowledged as consumed.
            val pushedCount = pushPendingChanges(
                database = database,
                authorization = authorization,
                config = config,
                deviceId = deviceId
            )
            SYNC_LOGGER.info("Ixvarel sync pull dimulai setelah push selesai. acknowledged_queue=$pushedCount, pull_started=true")
            var sinceUpdatedAt = metadataLong(database, META_ITEM_SYNC_LAST_PULL_AT)
            var appliedCount = 0
            var skippedCount = 0
            var pullCount = 0
            // Loading the bootstrap state can itself reset the pull cursor when the stored
            // protocol version differs.
            var bootstrapState = loadBootstrapState(database)
            // Read again after loadBootstrapState, which may have just written 0 to this key.
            sinceUpdatedAt = metadataLong(database, META_ITEM_SYNC_LAST_PULL_AT)
            // A null response makes the first pass skip the apply block and go straight to the
            // first pull.
            var response: SyncPullResponse? = null

            // Each pass applies the previous pull response, then requests the next batch.
            while (true) {
                response?.let { pullResponse ->
                    val events = pullResponse.events ?: emptyList()
                    // Events are ordered by table priority and then by timestamp. For example,
                    // trn_pay (10) comes before mst_item (15), which comes before trn_sell (20),
                    // so sale lines can look up the local row id of a payment that arrived in the
                    // same batch.
                    val orderedEvents = events.sortedWith(
                        compareBy<SyncEventPayload> { tableSyncPriority(it.tableName) }
                            .thenBy { normalizeUpdatedAt(it.updatedAt) }
                    )
                    // Each event is applied on its own; a skipped event does not stop the rest of
                    // the batch.
                    orderedEvents.forEach { event ->
                        when (applySyncEvent(database, event)) {
                            ApplyResult.APPLIED -> appliedCount++
                            ApplyResult.SKIPPED -> skippedCount++
                        }
                    }

                    when {
                        // While a snapshot bootstrap is active, the normal pull cursor is left
                        // alone and only the bootstrap cursor moves. This branch never returns, so
                        // bootstrap batches continue until the server reports done or
                        // MAX_PULL_LOOPS is reached.
                        pullResponse.bootstrapActive == true -> {
                            val resumeSince = pullResponse.bootstrapResumeSinceUpdatedAt ?: 0L
                            val cursorUpdatedAt = pullResponse.bootstrapCursorUpdatedAt ?: 0L
                            val cursorTableName = pullResponse.bootstrapCursorTableName
                                ?.trim()
                                ?.takeIf { it.isNotEmpty() }
                            val cursorUid = pullResponse.bootstrapCursorUid
                                ?.trim()
                                ?.takeIf { it.isNotEmpty() }
                            // All four cursor parts are needed to resume. Events from this
                            // response have already been applied before the throw.
                            if (resumeSince <= 0L || cursorUpdatedAt <= 0L || cursorTableName == null || cursorUid == null) {
                                throw IllegalStateException("Bootstrap snapshot cursor tidak lengkap dari server.")
                            }
                            val updatedBootstrapState = SnapshotBootstrapState(
                                resumeSinceUpdatedAt = resumeSince,
                                cursorUpdatedAt = cursorUpdatedAt,
                                cursorTableName = cursorTableName,
                                cursorUid = cursorUid
                            )
                            // Saved before the next request, so an interrupted sync resumes from
                            // this batch rather than restarting the snapshot.
                            persistBootstrapState(database, updatedBootstrapState)
                            bootstrapState = updatedBootstrapState
                        }
                        pullResponse.bootstrapDone == true -> {
                            // Takes the first positive value among the response's resume point,
                            // the stored resume point and the server time, and otherwise keeps the
                            // current cursor. For example, with response 0, stored 5000 and server
                            // time 9000, the result is 5000.
                            val completedResumeSince = pullResponse.bootstrapResumeSinceUpdatedAt
                                ?.takeIf { it > 0L }
                                ?: bootstrapState.resumeSinceUpdatedAt.takeIf { it > 0L }
                                ?: pullResponse.serverTime?.takeIf { it > 0L }
                                ?: sinceUpdatedAt
                            clearBootstrapState(database)
                            bootstrapState = SnapshotBootstrapState()
                            // The cursor only moves forward. The loop then goes on and pulls
                            // normally from the new cursor without bootstrap fields.
                            if (completedResumeSince > sinceUpdatedAt) {
                                sinceUpdatedAt = completedResumeSince
                                putMetadata(database, META_ITEM_SYNC_LAST_PULL_AT, sinceUpdatedAt.toString())
                            }
                        }
                        else -> {
                            // Uses normalized timestamps, so an event with no positive timestamp
                            // counts as the current time.
                            val batchMaxUpdatedAt = orderedEvents
                                .maxOfOrNull { normalizeUpdatedAt(it.updatedAt) }
                                ?: 0L
                            // The new cursor is the largest of the old cursor, the newest event in
                            // the batch and, for a batch shorter than 200 events, the server time.
                            // For example, 1000, 1500 and 2000 give 2000. A full batch may leave
                            // events older than the server time, so it stops at its newest event.
                            // A missing server time counts as 0.
                            val candidateCursor = maxOf(
                                sinceUpdatedAt,
                                batchMaxUpdatedAt,
                                pullResponse.serverTime?.takeIf { orderedEvents.size < PULL_BATCH_SIZE } ?: 0L
                            )
                            // Saved after every batch, so events already applied are not requested
                            // again if a later batch fails.
                            if (candidateCursor > sinceUpdatedAt) {
                                sinceUpdatedAt = candidateCursor
                                putMetadata(database, META_ITEM_SYNC_LAST_PULL_AT, sinceUpdatedAt.toString())
                            }
                            // A batch of 200 events asks for more, while 199 or fewer ends the
                            // sync.
                            val shouldContinue = orderedEvents.size >= PULL_BATCH_SIZE && candidateCursor > 0L
                            if (!shouldContinue) {
                                return ItemSyncResult(
                                    syncedCount = appliedCount + pushedCount,
                                    skippedCount = skippedCount,
                                    newSinceUpdatedAt = sinceUpdatedAt,
                                    message = buildSyncSuccessMessage(
                                        pushedCount = pushedCount,
                                        appliedCount = appliedCount,
                                        skippedCount = skippedCount,
                                        limited = false
                                    )
                                )
                            }
                        }
                    }
                    // Counts only responses that reached the apply block; the very first pass does
                    // not count.
                    pullCount++
                }

                // With batches of 200 and a limit of 200 responses, one call applies at most
                // 40,000 events before it stops and asks the user to run it again.
                if (pullCount >= MAX_PULL_LOOPS) {
                    return ItemSyncResult(
                        syncedCount = appliedCount + pushedCount,
                        skippedCount = skippedCount,
                        newSinceUpdatedAt = sinceUpdatedAt,
                        message = buildSyncSuccessMessage(
                            pushedCount = pushedCount,
                            appliedCount = appliedCount,
                            skippedCount = skippedCount,
                            limited = true
                        )
                    )
                }
                // The bootstrap resume and cursor timestamps are sent only when positive. After
                // clearBootstrapState the in-memory state is the default one, so a normal pull
                // carries none of them.
                response = pull(
                    request = SyncPullRequest(
                        packageName = LEGACY_SYNC_PACKAGE_NAME,
                        deviceId = deviceId,
                        clientPlatform = CLIENT_PLATFORM_DESKTOP,
                        appVariant = APP_VARIANT_DESKTOP,
                        licenseChannel = LICENSE_CHANNEL_DESKTOP,
                        sinceUpdatedAt = sinceUpdatedAt,
                        limit = PULL_BATCH_SIZE,
                        bootstrapProtocolVersion = SNAPSHOT_BOOTSTRAP_PROTOCOL_VERSION,
                        bootstrapResumeSinceUpdatedAt = bootstrapState.resumeSinceUpdatedAt.takeIf { it > 0L },
                        bootstrapCursorUpdatedAt = bootstrapState.cursorUpdatedAt.takeIf { it > 0L },
                        bootstrapCursorTableName = bootstrapState.cursorTableName,
                        bootstrapCursorUid = bootstrapState.cursorUid
                    ),
                    authorization = authorization,
                    config = config
                )
            }
        } finally {
            // Closes the connection on success and on every exception path alike.
            driver.close()
        }
    }

    /**
     * Runs up to MAX_PUSH_LOOPS rounds of up to PUSH_BATCH_SIZE queue rows each, so at most 1000
     * rows are looked at per call. It returns the number of rows deleted after the server's ack.
     * Rows still pending after the last round wait for the next sync.
     */
    private suspend fun pushPendingChanges(
        database: IxvarelMaxDatabase,
        authorization: String,
        config: ItemSyncConfig,
        deviceId: String
    ): Int {
        var totalPushed = 0
        var round = 0

        while (round < MAX_PUSH_LOOPS) {
            val pendingEntries = database.ixvarelMaxDatabaseQueries
                .selectPendingSyncQueueForSupportedPush(PUSH_BATCH_SIZE.toLong())
                .executeAsList()

            if (pendingEntries.isEmpty()) return totalPushed

            val queueEntries = mutableListOf<PendingPushQueueEvent>()
            val invalidEntries = mutableListOf<Pair<String, String>>()

            // A null payload means the row is gone, has no usable data, or belongs to a table this
            // client does not push.
            pendingEntries.forEach { entry ->
                val payload = buildPushEventPayload(
                    database = database,
                    tableName = entry.table_name,
                    uid = entry.uid,
                    operation = entry.operation,
                    updatedAt = entry.updated_at
                )
                if (payload == null) {
                    // Collected here and deleted after the loop, keyed by table and uid rather
                    // than by queue id.
                    invalidEntries.add(entry.table_name to entry.uid)
                    return@forEach
                }
                queueEntries.add(
                    PendingPushQueueEvent(
                        queueId = entry._id,
                        retryCount = entry.retry_count.toInt(),
                        payload = payload
                    )
                )
            }

            invalidEntries.forEach { (tableName, uid) ->
                database.ixvarelMaxDatabaseQueries.deleteSyncQueueByTableAndUid(tableName, uid)
            }

            // A batch made up only of invalid rows ends the push without a request.
            if (queueEntries.isEmpty()) return totalPushed

            // Push orders by timestamp first and priority second, the reverse of the pull order.
            // Of two changes at the same time, the trn_pay row goes before the mst_item row.
            queueEntries.sortWith(
                compareBy<PendingPushQueueEvent> { normalizeUpdatedAt(it.payload.updatedAt) }
                    .thenBy { tableSyncPriority(it.payload.tableName) }
            )

            val events = queueEntries.map { it.payload }
            SYNC_LOGGER.info(
                "Ixvarel sync push request: requested=${events.size}, first_queue_id=${queueEntries.firstOrNull()?.queueId ?: "-"}, last_queue_id=${queueEntries.lastOrNull()?.queueId ?: "-"}"
            )
            // On any failure, every row in the batch gets its retry count raised by one and the
            // error text, capped at 500 characters, stored. The error is then rethrown, so
            // syncItems stops before pulling.
            val ack = try {
                push(
                    events = events,
                    authorization = authorization,
                    config = config,
                    deviceId = deviceId
                )
            } catch (error: Throwable) {
                val errorMessage = error.message?.take(500) ?: "Gagal mengirim perubahan lokal."
                queueEntries.forEach { queueEntry ->
                    database.ixvarelMaxDatabaseQueries.markSyncQueueFailedById(
                        retry_count = queueEntry.retryCount + 1,
                        last_error = errorMessage,
                        _id = queueEntry.queueId
                    )
                }
                throw error
            }
            // The ack counts a prefix of the sorted batch. For example, if 100 are sent and 60 are
            // consumed, the first 60 rows are deleted and the other 40 stay queued for the next
            // round.
            val consumedQueues = queueEntries.take(ack.consumedCount)
            consumedQueues.forEach { consumedQueue ->
                database.ixvarelMaxDatabaseQueries.deleteSyncQueueById(consumedQueue.queueId)
            }
            logPushAck(ack = ack, deletedQueueCount = consumedQueues.size, pullWillRunAfterPush = true)
            totalPushed += consumedQueues.size
            round++
        }

        return totalPushed
    }

    /**
     * A DELETE carries no data. Any other operation text is sent as UPSERT and needs a builder to
     * return data. Case and surrounding spaces in the stored operation are ignored, and a
     * non-positive timestamp is replaced by the current time.
     */
    private fun buildPushEventPayload(
        database: IxvarelMaxDatabase,
        tableName: String,
        uid: String,
        operation: String,
        updatedAt: Long
    ): SyncEventPayload? {
        val normalizedOperation = operation.trim().uppercase(Locale.ROOT)
        if (normalizedOperation == OP_DELETE) {
            return SyncEventPayload(
                tableName = tableName,
                uid = uid,
                operation = OP_DELETE,
                updatedAt = normalizeUpdatedAt(updatedAt),
                data = null,
                source = CLIENT_PLATFORM_DESKTOP
            )
        }

        // Any table not listed here returns null, so its queue rows are deleted by the caller.
        val data = when (tableName) {
            TABLE_MST_CUSTOMER ->
                buildMstCustomerPayload(database, uid)
            TABLE_MST_ITEM ->
                buildMstItemPayload(database, uid)
            TABLE_MST_ITEM_MULTI_PRICE ->
                buildMstItemMultiPricePayload(database, uid)
            TABLE_MST_WHOLESALE_PRICE ->
                buildMstWholesalePricePayload(database, uid)
            TABLE_MST_PAYMENT_METHOD -> {
                val entry = database.ixvarelMaxDatabaseQueries.selectPaymentMethodByUid(uid).executeAsOneOrNull() ?: return null
                // A payment method that is blank after trimming produces no payload.
                val paymentMethod = entry.payment_method?.trim()?.takeIf { it.isNotEmpty() } ?: return null
                buildJsonObject {
                    put("payment_method", JsonPrimitive(paymentMethod))
                }
            }
            TABLE_MST_MONEY_NOMINAL -> {
                val entry = database.ixvarelMaxDatabaseQueries.selectMoneyNominalByUid(uid).executeAsOneOrNull() ?: return null
                // A row with a null money_nominal produces no payload.
                val moneyNominal = entry.money_nominal ?: return null
                buildJsonObject {
                    put("money_nominal", JsonPrimitive(moneyNominal))
                }
            }
            TABLE_TRN_PAY ->
                buildTrnPayPayload(database, uid)
            TABLE_TRN_SELL ->
                buildTrnSellPayload(database, uid)
            TABLE_TRN_BUY_PAY ->
                buildTrnBuyPayPayload(database, uid)
            TABLE_TRN_BUY ->
                buildTrnBuyPayload(database, uid)
            else -> return null
        }

        return SyncEventPayload(
            tableName = tableName,
            uid = uid,
            operation = OP_UPSERT,
            updatedAt = normalizeUpdatedAt(updatedAt),
            data = data,
            source = CLIENT_PLATFORM_DESKTOP
        )
    }

    /**
     * Blank fields are left out. A customer with none of name, phone or email yields null even
     * when date_insert is set, so its queue row is dropped.
     */
    private fun buildMstCustomerPayload(
        database: IxvarelMaxDatabase,
        uid: String
    ): JsonObject? {
        val entry = database.ixvarelMaxDatabaseQueries.selectMstCustomerByUid(uid).executeAsOneOrNull() ?: return null
        val customerName = entry.customer_name?.trim()?.takeIf { it.isNotEmpty() }
        val customerPhone = entry.customer_phone?.trim()?.takeIf { it.isNotEmpty() }
        val customerEmail = entry.customer_email?.trim()?.takeIf { it.isNotEmpty() }
        val dateInsert = entry.date_insert?.trim()?.takeIf { it.isNotEmpty() }

        if (customerName == null && customerPhone == null && customerEmail == null) {
            return null
        }

        return buildJsonObject {
            putIfNotBlank("customer_name", customerName)
            putIfNotBlank("customer_phone", customerPhone)
            putIfNotBlank("customer_email", customerEmail)
            putIfNotBlank("date_insert", dateInsert)
        }
    }

    /**
     * Fields that are null or blank are left out of the object, while product_type is always
     * written. discount_type is normalized before it is sent, the same way the pull side stores
     * it.
     */
    private fun buildMstItemPayload(
        database: IxvarelMaxDatabase,
        uid: String
    ): JsonObject? {
        val entry = database.ixvarelMaxDatabaseQueries.selectMstItemByUidForSync(uid).executeAsOneOrNull() ?: return null
        // A null product_type counts as type 1. Any other type returns null, so its queue entry is
        // deleted. The same types are skipped on pull.
        val productType = (entry.product_type ?: DEFAULT_PRODUCT_TYPE.toLong()).toInt()
        if (productType != DEFAULT_PRODUCT_TYPE) return null

        return buildJsonObject {
            putIfNotBlank("item_code", entry.item_code)
            putIfNotBlank("item_name", entry.item_name)
            putIfNotNull("item_buy_price", entry.item_buy_price)
            putIfNotNull("item_sell_price", entry.item_sell_price)
            putIfNotNull("item_stock", entry.item_stock)
            putIfNotNull("stock_enable", entry.stock_enable)
            put("product_type", JsonPrimitive(productType))
            putIfNotNull("status", entry.status)
            putIfNotBlank("unit", entry.unit)
            putIfNotNull("discount", entry.discount)
            putIfNotNull("discount_type", entry.discount_type?.let { normalizeSaleDiscountType(it.toInt()) })
            putIfNotNull("packet_buy_price", entry.packet_buy_price)
            putIfNotNull("packet_buy_quantity", entry.packet_buy_quantity)
            putIfNotNull("packet_sell_price", entry.packet_sell_price)
            putIfNotNull("packet_sell_quantity", entry.packet_sell_quantity)
        }
    }

    /**
     * No field is required. An existing row with every field null or blank still produces an empty
     * object and is sent as an upsert.
     */
    private fun buildTrnPayPayload(
        database: IxvarelMaxDatabase,
        uid: String
    ): JsonObject? {
        val entry = database.ixvarelMaxDatabaseQueries.selectTrnPayByUid(uid).executeAsOneOrNull() ?: return null
        return buildJsonObject {
            putIfNotBlank("date_insert", entry.date_insert)
            putIfNotNull("total_price", entry.total_price)
            putIfNotNull("pay", entry.pay)
            putIfNotNull("change", entry.change)
            putIfNotBlank("customer_name", entry.customer_name)
            putIfNotBlank("customer_email", entry.customer_email)
            putIfNotBlank("customer_phone", entry.customer_phone)
            putIfNotBlank("payment_method", entry.payment_method)
            putIfNotNull("sub_total", entry.sub_total)
            putIfNotNull("discount_total_percent", entry.discount_total_percent)
            putIfNotNull("discount_total_nominal", entry.discount_total_nominal)
            putIfNotBlank("tax_name", entry.tax_name)
            putIfNotNull("tax_percent", entry.tax_percent)
            putIfNotNull("tax_nominal", entry.tax_nominal)
            putIfNotNull("cashier_id", entry.cashier_id)
            putIfNotBlank("cashier_name", entry.cashier_name)
        }
    }

    /**
     * Both item_uid and the sell price are required; only the description is optional.
     */
    private fun buildMstItemMultiPricePayload(
        database: IxvarelMaxDatabase,
        uid: String
    ): JsonObject? {
        val entry = database.ixvarelMaxDatabaseQueries.selectMstItemMultiPriceByUid(uid).executeAsOneOrNull() ?: return null
        val itemUid = entry.item_uid?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        val sellPrice = entry.item_sell_price ?: return null
        return buildJsonObject {
            put("item_uid", JsonPrimitive(itemUid))
            put("item_sell_price", JsonPrimitive(sellPrice))
            putIfNotBlank("price_description", entry.price_description)
        }
    }

    /**
     * item_uid, minimum_quantity and the sell price are all required, or no payload is built.
     */
    private fun buildMstWholesalePricePayload(
        database: IxvarelMaxDatabase,
        uid: String
    ): JsonObject? {
        val entry = database.ixvarelMaxDatabaseQueries.selectMstWholesalePriceByUid(uid).executeAsOneOrNull() ?: return null
        val itemUid = entry.item_uid?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        val minimumQuantity = entry.minimum_quantity ?: return null
        val sellPrice = entry.item_sell_price ?: return null
        return buildJsonObject {
            put("item_uid", JsonPrimitive(itemUid))
            put("minimum_quantity", JsonPrimitive(minimumQuantity))
            put("item_sell_price", JsonPrimitive(sellPrice))
        }
    }

    /**
     * The local pay_id row id is translated into the payment row's uid, since payloads link
     * records by uid. If no payment row matches, pay_uid is left out.
     */
    private fun buildTrnSellPayload(
        database: IxvarelMaxDatabase,
        uid: String
    ): JsonObject? {
        val entry = database.ixvarelMaxDatabaseQueries.selectTrnSellByUid(uid).executeAsOneOrNull() ?: return null
        val payUid = entry.pay_id?.let {
            database.ixvarelMaxDatabaseQueries.selectTrnPayUidByRowId(it).executeAsOneOrNull()
        }

        return buildJsonObject {
            putIfNotBlank("pay_uid", payUid)
            putIfNotBlank("item_uid", entry.item_uid)
            putIfNotBlank("item_code", entry.item_code)
            putIfNotBlank("item_name", entry.item_name)
            putIfNotNull("sell_price", entry.sell_price)
            putIfNotNull("quantity", entry.quantity)
            putIfNotBlank("unit", entry.unit)
            putIfNotNull("total_price", entry.total_price)
            putIfNotNull("start_stock", entry.start_stock)
            putIfNotNull("end_stock", entry.end_stock)
            putIfNotNull("product_type", entry.product_type)
            putIfNotNull("id_recv", entry.id_recv)
            putIfNotNull("buy_price_mst", entry.buy_price_mst)
            putIfNotNull("discount", entry.discount)
            putIfNotNull("discount_type", entry.discount_type?.let { normalizeSaleDiscountType(it.toInt()) })
        }
    }

    /**
     * Only the date and the total are sent for a purchase payment.
     */
    private fun buildTrnBuyPayPayload(
        database: IxvarelMaxDatabase,
        uid: String
    ): JsonObject? {
        val entry = database.ixvarelMaxDatabaseQueries.selectTrnBuyPayByUid(uid).executeAsOneOrNull() ?: return null
        return buildJsonObject {
            putIfNotBlank("date_insert", entry.date_insert)
            putIfNotNull("total_price", entry.total_price)
        }
    }

    /**
     * Both local row ids, pay_id and sell_id, are translated to uids. A link whose row cannot be
     * found is left out.
     */
    private fun buildTrnBuyPayload(
        database: IxvarelMaxDatabase,
        uid: String
    ): JsonObject? {
        val entry = database.ixvarelMaxDatabaseQueries.selectTrnBuyByUid(uid).executeAsOneOrNull() ?: return null
        val payUid = entry.pay_id?.let {
            database.ixvarelMaxDatabaseQueries.selectTrnBuyPayUidByRowId(it).executeAsOneOrNull()
        }
        val sellUid = entry.sell_id?.let {
            database.ixvarelMaxDatabaseQueries.selectTrnSellUidByRowId(it).executeAsOneOrNull()
        }
        return buildJsonObject {
            putIfNotBlank("pay_uid", payUid)
            putIfNotBlank("sell_uid", sellUid)
            putIfNotBlank("item_uid", entry.item_uid)
            putIfNotBlank("item_code", entry.item_code)
            putIfNotBlank("item_name", entry.item_name)
            putIfNotNull("buy_price", entry.buy_price)
            putIfNotNull("quantity", entry.quantity)
            putIfNotBlank("unit", entry.unit)
            putIfNotNull("total_price", entry.total_price)
            putIfNotNull("start_stock", entry.start_stock)
            putIfNotNull("end_stock", entry.end_stock)
        }
    }

    /**
     * Builds the request with the fixed desktop identifiers and turns the server reply into an
     * ack.
     */
    private suspend fun push(
        events: List<SyncEventPayload>,
        authorization: String,
        config: ItemSyncConfig,
        deviceId: String
    ): SyncPushAck {
        val response = syncApiService.push(
            baseUrl = config.baseUrl,
            authorization = authorization,
            request = SyncPushRequest(
                packageName = LEGACY_SYNC_PACKAGE_NAME,
                deviceId = deviceId,
                clientPlatform = CLIENT_PLATFORM_DESKTOP,
                appVariant = APP_VARIANT_DESKTOP,
                licenseChannel = LICENSE_CHANNEL_DESKTOP,
                events = events
            )
        )

        // Push requires success to be exactly true, so a missing flag fails the push. Pull
        // fails only on an explicit false.
        if (response.success != true) {
            error(response.message ?: "Response push server tidak valid atau gagal.")
        }

        // Uses consumed, then processed, and otherwise the full batch, clamped to the batch size.
        // For example, with 100 events, no consumed value and processed 120, the result is 100; a
        // negative value becomes 0.
        val consumed = (response.consumed ?: response.processed ?: events.size)
            .coerceIn(0, events.size)

        return SyncPushAck(
            requestedCount = events.size,
            processedCount = response.processed,
            consumedCount = consumed,
            acceptedCount = response.accepted ?: 0,
            skippedInvalidCount = response.skippedInvalid ?: 0,
            skippedConflictCount = response.skippedConflict ?: 0,
            skippedDuplicateDeleteCount = response.skippedDuplicateDelete ?: 0,
            serverTime = response.serverTime
        )
    }

    /**
     * Logs at warning level when any skip counter is above zero or the server consumed fewer
     * events than were sent; otherwise it logs at info level.
     */
    private fun logPushAck(
        ack: SyncPushAck,
        deletedQueueCount: Int,
        pullWillRunAfterPush: Boolean
    ) {
        val hasSkippedEvents = ack.skippedInvalidCount > 0 ||
            ack.skippedConflictCount > 0 ||
            ack.skippedDuplicateDeleteCount > 0 ||
            ack.consumedCount < ack.requestedCount
        val message = buildString {
            append("Ixvarel sync push ACK: ")
            append("requested=").append(ack.requestedCount)
            append(", processed=").append(ack.processedCount ?: "-")
            append(", consumed=").append(ack.consumedCount)
            append(", accepted=").append(ack.acceptedCount)
            append(", skipped_invalid=").append(ack.skippedInvalidCount)
            append(", skipped_conflict=").append(ack.skippedConflictCount)
            append(", skipped_duplicate_delete=").append(ack.skippedDuplicateDeleteCount)
            append(", deleted_queue=").append(deletedQueueCount)
            append(", server_time=").append(ack.serverTime ?: "-")
            append(", pull_after_push=").append(pullWillRunAfterPush)
        }
        if (hasSkippedEvents) {
            SYNC_LOGGER.warning(message)
        } else {
            SYNC_LOGGER.info(message)
        }
    }

    /**
     * A missing success flag is accepted here; only an explicit false throws.
     */
    private suspend fun pull(
        request: SyncPullRequest,
        authorization: String,
        config: ItemSyncConfig
    ): SyncPullResponse {
        val response = syncApiService.pull(
            baseUrl = config.baseUrl,
            authorization = authorization,
            request = request
        )

        if (response.success == false) {
            error(
                response.message
                    ?: "Server tidak bisa memperbarui pelanggan, barang, harga, cara bayar, nominal uang, dan transaksi."
            )
        }
        return response
    }

    /**
     * When a refresh token exists, a fresh ID token is requested first. A null or blank result
     * falls back to the stored ID token, and the call throws when neither is usable.
     */
    private suspend fun buildAuthorizationHeader(session: UserSession, config: ItemSyncConfig): String {
        val refreshToken = session.firebaseRefreshToken

        val freshIdToken = if (!refreshToken.isNullOrBlank()) {
            refreshFirebaseIdToken(apiKey = config.firebaseApiKey, refreshToken = refreshToken)
        } else {
            session.firebaseIdToken
        }

        val idToken = freshIdToken
            ?.takeIf { it.isNotBlank() }
            ?: session.firebaseIdToken?.takeIf { it.isNotBlank() }
            ?: error("Firebase ID token tidak tersedia. Silakan login ulang.")

        // Sent as a bearer token on every push and pull.
        return "Bearer $idToken"
    }

    private suspend fun refreshFirebaseIdToken(apiKey: String, refreshToken: String): String? {
        // A network error during the refresh leaves the stored ID token as the fallback.
        return runCatching { syncApiService.refreshFirebaseIdToken(apiKey = apiKey, refreshToken = refreshToken) }.getOrNull()
    }

    /**
     * Events with a blank uid or an unknown table are counted as skipped and never throw.
     */
    private fun applySyncEvent(
        database: IxvarelMaxDatabase,
        event: SyncEventPayload
    ): ApplyResult {
        if (event.uid.isBlank()) return ApplyResult.SKIPPED

        return when (event.tableName) {
            TABLE_MST_ITEM -> applyMstItemEvent(database, event)
            TABLE_MST_CUSTOMER -> applyMstCustomerEvent(database, event)
            TABLE_MST_ITEM_MULTI_PRICE -> applyMstItemMultiPriceEvent(database, event)
            TABLE_MST_WHOLESALE_PRICE -> applyMstWholesalePriceEvent(database, event)
            TABLE_MST_PAYMENT_METHOD -> applyMstPaymentMethodEvent(database, event)
            TABLE_MST_MONEY_NOMINAL -> applyMstMoneyNominalEvent(database, event)
            TABLE_TRN_PAY -> applyTrnPayEvent(database, event)
            TABLE_TRN_SELL -> applyTrnSellEvent(database, event)
            TABLE_TRN_BUY_PAY -> applyTrnBuyPayEvent(database, event)
            TABLE_TRN_BUY -> applyTrnBuyEvent(database, event)
            else -> ApplyResult.SKIPPED
        }
    }

    /**
     * Remote data wins only when its timestamp is strictly newer than the local one. For example,
     * with local 2000, a remote 2000 is skipped and a remote 2001 is applied. A DELETE first
     * passes the remote timestamp to a mark step and then deletes the row. An upsert writes
     * sync_status 2 and then finalizes to 0 with the same timestamp. The other apply methods
     * follow the same order.
     */
    private fun applyMstItemEvent(
        database: IxvarelMaxDatabase,
        event: SyncEventPayload
    ): ApplyResult {
        val remoteUpdatedAt = normalizeUpdatedAt(event.updatedAt)
        val localUpdatedAt = database.ixvarelMaxDatabaseQueries
            .selectMstItemUpdatedAtByUid(event.uid)
            .executeAsOneOrNull()

        if (localUpdatedAt != null && remoteUpdatedAt <= localUpdatedAt) {
            return ApplyResult.SKIPPED
        }

        if (event.operation.uppercase(Locale.ROOT) == OP_DELETE) {
            database.ixvarelMaxDatabaseQueries.markMstItemAsRemoteBeforeDelete(remoteUpdatedAt, event.uid)
            database.ixvarelMaxDatabaseQueries.deleteMstItemByUid(event.uid)
            return ApplyResult.APPLIED
        }

        // An upsert with no data, or one whose product type is not 1, is skipped. A missing
        // product_type counts as 1.
        val data = event.data ?: return ApplyResult.SKIPPED
        val productType = parseInt(data["product_type"]) ?: DEFAULT_PRODUCT_TYPE
        if (productType != DEFAULT_PRODUCT_TYPE) return ApplyResult.SKIPPED

        // Fields missing from the event are written as null, not kept from the local row. status
        // defaults to 1, and discount_type is normalized even when it is absent.
        database.ixvarelMaxDatabaseQueries.upsertMstItem(
            item_code = parseString(data["item_code"]),
            item_name = parseString(data["item_name"]),
            item_buy_price = parseDouble(data["item_buy_price"]),
            item_sell_price = parseDouble(data["item_sell_price"]),
            item_stock = parseDouble(data["item_stock"]),
            stock_enable = parseLong(data["stock_enable"]),
            product_type = productType.toLong(),
            status = parseInt(data["status"])?.toLong() ?: 1L,
            unit = parseString(data["unit"]),
            discount = parseDouble(data["discount"]),
            discount_type = normalizeSaleDiscountType(parseInt(data["discount_type"])).toLong(),
            packet_buy_price = parseDouble(data["packet_buy_price"]),
            packet_buy_quantity = parseDouble(data["packet_buy_quantity"]),
            packet_sell_price = parseDouble(data["packet_sell_price"]),
            packet_sell_quantity = parseDouble(data["packet_sell_quantity"]),
            sync_status = 2L,
            last_synced_at = remoteUpdatedAt,
            uid = event.uid
        )
        database.ixvarelMaxDatabaseQueries.updateMstItemFinalizeSyncState(
            sync_status = 0L,
            last_synced_at = remoteUpdatedAt,
            uid = event.uid
        )
        return ApplyResult.APPLIED
    }

    /**
     * Unlike the item event, missing fields fall back to the existing row. For example, an event
     * carrying only a phone keeps the local name, email and date.
     */
    private fun applyMstCustomerEvent(
        database: IxvarelMaxDatabase,
        event: SyncEventPayload
    ): ApplyResult {
        val remoteUpdatedAt = normalizeUpdatedAt(event.updatedAt)
        val existing = database.ixvarelMaxDatabaseQueries.selectMstCustomerByUid(event.uid).executeAsOneOrNull()

        if (existing != null && remoteUpdatedAt <= existing.updated_at) {
            return ApplyResult.SKIPPED
        }

        if (event.operation.uppercase(Locale.ROOT) == OP_DELETE) {
            database.ixvarelMaxDatabaseQueries.markMstCustomerAsRemoteBeforeDelete(remoteUpdatedAt, event.uid)
            database.ixvarelMaxDatabaseQueries.deleteMstCustomerByUid(event.uid)
            return ApplyResult.APPLIED
        }

        val data = event.data ?: return ApplyResult.SKIPPED
        val customerName = parseString(data["customer_name"]) ?: existing?.customer_name
        val customerPhone = parseString(data["customer_phone"]) ?: existing?.customer_phone
        val customerEmail = parseString(data["customer_email"]) ?: existing?.customer_email
        val dateInsert = parseString(data["date_insert"]) ?: existing?.date_insert
        // A customer that ends up with no name, phone or email is not written. This mirrors the
        // push side.
        if (customerName.isNullOrBlank() && customerPhone.isNullOrBlank() && customerEmail.isNullOrBlank()) {
            return ApplyResult.SKIPPED
        }

        database.ixvarelMaxDatabaseQueries.upsertMstCustomer(
            customer_email = customerEmail,
            customer_phone = customerPhone,
            customer_name = customerName,
            date_insert = dateInsert,
            sync_status = 2L,
            updated_at = remoteUpdatedAt,
            uid = event.uid
        )
        database.ixvarelMaxDatabaseQueries.updateMstCustomerFinalizeSyncState(
            sync_status = 0L,
            updated_at = remoteUpdatedAt,
            uid = event.uid
        )
        return ApplyResult.APPLIED
    }

    /**
     * Requires item_uid and a sell price. item_id is taken from the event as given and may be
     * null.
     */
    private fun applyMstItemMultiPriceEvent(
        database: IxvarelMaxDatabase,
        event: SyncEventPayload
    ): ApplyResult {
        val remoteUpdatedAt = normalizeUpdatedAt(event.updatedAt)
        val localUpdatedAt = database.ixvarelMaxDatabaseQueries
            .selectMstItemMultiPriceUpdatedAtByUid(event.uid)
            .executeAsOneOrNull()

        if (localUpdatedAt != null && remoteUpdatedAt <= localUpdatedAt) {
            return ApplyResult.SKIPPED
        }

        if (event.operation.uppercase(Locale.ROOT) == OP_DELETE) {
            database.ixvarelMaxDatabaseQueries.markMstItemMultiPriceAsRemoteBeforeDelete(remoteUpdatedAt, event.uid)
            database.ixvarelMaxDatabaseQueries.deleteMstItemMultiPriceByUid(event.uid)
            return ApplyResult.APPLIED
        }

        val data = event.data ?: return ApplyResult.SKIPPED
        val itemUid = parseString(data["item_uid"])?.takeIf { it.isNotBlank() } ?: return ApplyResult.SKIPPED
        val itemSellPrice = parseDouble(data["item_sell_price"]) ?: return ApplyResult.SKIPPED

        database.ixvarelMaxDatabaseQueries.upsertMstItemMultiPrice(
            item_id = parseLong(data["item_id"]),
            item_uid = itemUid,
            item_sell_price = itemSellPrice,
            price_description = parseString(data["price_description"]),
            sync_status = 2L,
            updated_at = remoteUpdatedAt,
            uid = event.uid
        )
        database.ixvarelMaxDatabaseQueries.updateMstItemMultiPriceFinalizeSyncState(
            sync_status = 0L,
            updated_at = remoteUpdatedAt,
            uid = event.uid
        )
        return ApplyResult.APPLIED
    }

    /**
     * Requires item_uid, minimum_quantity and a sell price; item_id may be null.
     */
    private fun applyMstWholesalePriceEvent(
        database: IxvarelMaxDatabase,
        event: SyncEventPayload
    ): ApplyResult {
        val remoteUpdatedAt = normalizeUpdatedAt(event.updatedAt)
        val localUpdatedAt = database.ixvarelMaxDatabaseQueries
            .selectMstWholesalePriceUpdatedAtByUid(event.uid)
            .executeAsOneOrNull()

        if (localUpdatedAt != null && remoteUpdatedAt <= localUpdatedAt) {
            return ApplyResult.SKIPPED
        }

        if (event.operation.uppercase(Locale.ROOT) == OP_DELETE) {
            database.ixvarelMaxDatabaseQueries.markMstWholesalePriceAsRemoteBeforeDelete(remoteUpdatedAt, event.uid)
            database.ixvarelMaxDatabaseQueries.deleteMstWholesalePriceByUid(event.uid)
            return ApplyResult.APPLIED
        }

        val data = event.data ?: return ApplyResult.SKIPPED
        val itemUid = parseString(data["item_uid"])?.takeIf { it.isNotBlank() } ?: return ApplyResult.SKIPPED
        val minimumQuantity = parseDouble(data["minimum_quantity"]) ?: return ApplyResult.SKIPPED
        val itemSellPrice = parseDouble(data["item_sell_price"]) ?: return ApplyResult.SKIPPED

        database.ixvarelMaxDatabaseQueries.upsertMstWholesalePrice(
            item_id = parseLong(data["item_id"]),
            item_uid = itemUid,
            minimum_quantity = minimumQuantity,
            item_sell_price = itemSellPrice,
            sync_status = 2L,
            updated_at = remoteUpdatedAt,
            uid = event.uid
        )
        database.ixvarelMaxDatabaseQueries.updateMstWholesalePriceFinalizeSyncState(
            sync_status = 0L,
            updated_at = remoteUpdatedAt,
            uid = event.uid
        )
        return ApplyResult.APPLIED
    }

    /**
     * The method name is trimmed and must not be empty.
     */
    private fun applyMstPaymentMethodEvent(
        database: IxvarelMaxDatabase,
        event: SyncEventPayload
    ): ApplyResult {
        val remoteUpdatedAt = normalizeUpdatedAt(event.updatedAt)
        val localUpdatedAt = database.ixvarelMaxDatabaseQueries
            .selectMstPaymentMethodUpdatedAtByUid(event.uid)
            .executeAsOneOrNull()

        if (localUpdatedAt != null && remoteUpdatedAt <= localUpdatedAt) {
            return ApplyResult.SKIPPED
        }

        if (event.operation.uppercase(Locale.ROOT) == OP_DELETE) {
            database.ixvarelMaxDatabaseQueries.markMstPaymentMethodAsRemoteBeforeDelete(remoteUpdatedAt, event.uid)
            database.ixvarelMaxDatabaseQueries.deleteMstPaymentMethodByUid(event.uid)
            return ApplyResult.APPLIED
        }

        val data = event.data ?: return ApplyResult.SKIPPED
        val paymentMethod = parseString(data["payment_method"])?.trim()?.takeIf { it.isNotEmpty() } ?: return ApplyResult.SKIPPED
        database.ixvarelMaxDatabaseQueries.upsertMstPaymentMethod(
            payment_method = paymentMethod,
            sync_status = 2L,
            updated_at = remoteUpdatedAt,
            uid = event.uid
        )
        database.ixvarelMaxDatabaseQueries.updateMstPaymentMethodFinalizeSyncState(
            sync_status = 0L,
            updated_at = remoteUpdatedAt,
            uid = event.uid
        )
        return ApplyResult.APPLIED
    }

    /**
     * The nominal must parse as a whole number. A value whose text is "10000.0" fails
     * toLongOrNull, so the event is skipped.
     */
    private fun applyMstMoneyNominalEvent(
        database: IxvarelMaxDatabase,
        event: SyncEventPayload
    ): ApplyResult {
        val remoteUpdatedAt = normalizeUpdatedAt(event.updatedAt)
        val localUpdatedAt = database.ixvarelMaxDatabaseQueries
            .selectMstMoneyNominalUpdatedAtByUid(event.uid)
            .executeAsOneOrNull()

        if (localUpdatedAt != null && remoteUpdatedAt <= localUpdatedAt) {
            return ApplyResult.SKIPPED
        }

        if (event.operation.uppercase(Locale.ROOT) == OP_DELETE) {
            database.ixvarelMaxDatabaseQueries.markMstMoneyNominalAsRemoteBeforeDelete(remoteUpdatedAt, event.uid)
            database.ixvarelMaxDatabaseQueries.deleteMstMoneyNominalByUid(event.uid)
            return ApplyResult.APPLIED
        }

        val data = event.data ?: return ApplyResult.SKIPPED
        val moneyNominal = parseLong(data["money_nominal"]) ?: return ApplyResult.SKIPPED
        database.ixvarelMaxDatabaseQueries.upsertMstMoneyNominal(
            money_nominal = moneyNominal,
            sync_status = 2L,
            updated_at = remoteUpdatedAt,
            uid = event.uid
        )
        database.ixvarelMaxDatabaseQueries.updateMstMoneyNominalFinalizeSyncState(
            sync_status = 0L,
            updated_at = remoteUpdatedAt,
            uid = event.uid
        )
        return ApplyResult.APPLIED
    }

    /**
     * Every field falls back to the existing row when the event lacks it or it is blank. The
     * existing row is read only after the delete check.
     */
    private fun applyTrnPayEvent(
        database: IxvarelMaxDatabase,
        event: SyncEventPayload
    ): ApplyResult {
        val remoteUpdatedAt = normalizeUpdatedAt(event.updatedAt)
        val localUpdatedAt = database.ixvarelMaxDatabaseQueries
            .selectTrnPayUpdatedAtByUid(event.uid)
            .executeAsOneOrNull()

        if (localUpdatedAt != null && remoteUpdatedAt <= localUpdatedAt) {
            return ApplyResult.SKIPPED
        }

        if (event.operation.uppercase(Locale.ROOT) == OP_DELETE) {
            database.ixvarelMaxDatabaseQueries.markTrnPayAsRemoteBeforeDelete(remoteUpdatedAt, event.uid)
            database.ixvarelMaxDatabaseQueries.deleteTrnPayByUid(event.uid)
            return ApplyResult.APPLIED
        }

        val existing = database.ixvarelMaxDatabaseQueries.selectTrnPayByUid(event.uid).executeAsOneOrNull()
        val data = event.data ?: return ApplyResult.SKIPPED

        database.ixvarelMaxDatabaseQueries.upsertTrnPay(
            date_insert = parseString(data["date_insert"]) ?: existing?.date_insert,
            total_price = parseDouble(data["total_price"]) ?: existing?.total_price,
            pay = parseDouble(data["pay"]) ?: existing?.pay,
            `change` = parseDouble(data["change"]) ?: existing?.change,
            customer_name = parseString(data["customer_name"]) ?: existing?.customer_name,
            customer_email = parseString(data["customer_email"]) ?: existing?.customer_email,
            customer_phone = parseString(data["customer_phone"]) ?: existing?.customer_phone,
            payment_method = parseString(data["payment_method"]) ?: existing?.payment_method,
            sub_total = parseDouble(data["sub_total"]) ?: existing?.sub_total,
            discount_total_percent = parseDouble(data["discount_total_percent"]) ?: existing?.discount_total_percent,
            discount_total_nominal = parseDouble(data["discount_total_nominal"]) ?: existing?.discount_total_nominal,
            tax_name = parseString(data["tax_name"]) ?: existing?.tax_name,
            tax_percent = parseDouble(data["tax_percent"]) ?: existing?.tax_percent,
            tax_nominal = parseDouble(data["tax_nominal"]) ?: existing?.tax_nominal,
            cashier_id = parseLong(data["cashier_id"]) ?: existing?.cashier_id,
            cashier_name = parseString(data["cashier_name"]) ?: existing?.cashier_name,
            sync_status = 2L,
            updated_at = remoteUpdatedAt,
            uid = event.uid
        )
        database.ixvarelMaxDatabaseQueries.updateTrnPayFinalizeSyncState(
            sync_status = 0L,
            updated_at = remoteUpdatedAt,
            uid = event.uid
        )
        return ApplyResult.APPLIED
    }

    /**
     * Moves item stock by the change in this sale line's stock effect. The item uid is resolved
     * from the event, then the existing row, then a lookup by item code and product type. The code
     * is resolved the other way round. The payment link becomes a local row id, which relies on
     * trn_pay rows being applied earlier in the sorted batch.
     */
    private fun applyTrnSellEvent(
        database: IxvarelMaxDatabase,
        event: SyncEventPayload
    ): ApplyResult {
        val remoteUpdatedAt = normalizeUpdatedAt(event.updatedAt)
        val localUpdatedAt = database.ixvarelMaxDatabaseQueries
            .selectTrnSellUpdatedAtByUid(event.uid)
            .executeAsOneOrNull()

        if (localUpdatedAt != null && remoteUpdatedAt <= localUpdatedAt) {
            return ApplyResult.SKIPPED
        }

        // Read before any write, so both delete and update can undo the old row's effect on stock.
        val previousSnapshot = readTrnSellStockSnapshot(database, event.uid)

        if (event.operation.uppercase(Locale.ROOT) == OP_DELETE) {
            database.ixvarelMaxDatabaseQueries.markTrnSellAsRemoteBeforeDelete(remoteUpdatedAt, event.uid)
            database.ixvarelMaxDatabaseQueries.deleteTrnSellByUid(event.uid)
            // With no current snapshot, the old effect is reversed. For example, an old row with
            // start 10 and end 7 had a delta of -3, so the item gets +3 back.
            applyTrnSellStockDelta(database, previousSnapshot, null, remoteUpdatedAt)
            return ApplyResult.APPLIED
        }

        val existing = database.ixvarelMaxDatabaseQueries.selectTrnSellByUid(event.uid).executeAsOneOrNull()
        val data = event.data ?: return ApplyResult.SKIPPED

        // The event's product type wins, then the existing row's, then 1.
        val productType = parseInt(data["product_type"]) ?: existing?.product_type?.toInt() ?: DEFAULT_PRODUCT_TYPE
        val incomingItemUid = parseString(data["item_uid"])?.takeIf { it.isNotBlank() }
        val incomingItemCode = parseString(data["item_code"])?.takeIf { it.isNotBlank() }

        val resolvedItemUid = incomingItemUid
            ?: existing?.item_uid
            ?: (incomingItemCode ?: existing?.item_code)?.let { code ->
                database.ixvarelMaxDatabaseQueries
                    .selectItemUidByCodeAndProductType(code, productType.toLong())
                    .executeAsOneOrNull()
            }

        val resolvedItemCode = incomingItemCode
            ?: existing?.item_code
            ?: resolvedItemUid?.let { uid ->
                database.ixvarelMaxDatabaseQueries
                    .selectItemCodeByUid(uid)
                    .executeAsOneOrNull()
                    ?.item_code
            }

        val payUid = parseString(data["pay_uid"])?.takeIf { it.isNotBlank() }
        val payId = payUid?.let {
            database.ixvarelMaxDatabaseQueries.selectTrnPayRowIdByUid(it).executeAsOneOrNull()
        } ?: existing?.pay_id

        // A sale line needs a price and a quantity from the event or the existing row; without
        // either it is skipped.
        val sellPrice = parseDouble(data["sell_price"]) ?: existing?.sell_price ?: return ApplyResult.SKIPPED
        val quantity = parseDouble(data["quantity"]) ?: existing?.quantity ?: return ApplyResult.SKIPPED
        val discount = parseDouble(data["discount"]) ?: existing?.discount
        val discountType = parseInt(data["discount_type"]) ?: existing?.discount_type?.toInt()
        // Computed only when neither the event nor the local row has a total. For example, price
        // 10000 and quantity 3 with a 10 percent discount gives 30000 minus 3000, which is 27000.
        // A nominal discount of 500 gives 30000 minus 1500, which is 28500.
        val resolvedTotalPrice = parseDouble(data["total_price"])
            ?: existing?.total_price
            ?: ((sellPrice * quantity) - calculateLineDiscount(
                discount = discount,
                discountType = normalizeSaleDiscountType(discountType),
                sellPrice = sellPrice,
                quantity = quantity
            ))

        database.ixvarelMaxDatabaseQueries.upsertTrnSell(
            pay_id = payId,
            item_uid = resolvedItemUid,
            item_code = resolvedItemCode,
            item_name = parseString(data["item_name"]) ?: existing?.item_name,
            sell_price = sellPrice,
            quantity = quantity,
            unit = parseString(data["unit"]) ?: existing?.unit,
            total_price = resolvedTotalPrice,
            start_stock = parseDouble(data["start_stock"]) ?: existing?.start_stock,
            end_stock = parseDouble(data["end_stock"]) ?: existing?.end_stock,
            product_type = productType.toLong(),
            id_recv = parseLong(data["id_recv"]) ?: existing?.id_recv,
            buy_price_mst = parseDouble(data["buy_price_mst"]) ?: existing?.buy_price_mst,
            discount = discount,
            discount_type = normalizeSaleDiscountType(discountType).toLong(),
            sync_status = 2L,
            last_synced_at = remoteUpdatedAt,
            uid = event.uid
        )
        database.ixvarelMaxDatabaseQueries.updateTrnSellFinalizeSyncState(
            sync_status = 0L,
            last_synced_at = remoteUpdatedAt,
            uid = event.uid
        )

        // Snapshot after the upsert and finalize. Stock is adjusted only by the difference from
        // the previous snapshot. A sale new to this database moves no stock: the sale also queued
        // its item, whose row (applied first) already holds the stock after the sale.
        val currentSnapshot = readTrnSellStockSnapshot(database, event.uid)
        if (previousSnapshot != null) applyTrnSellStockDelta(database, previousSnapshot, currentSnapshot, remoteUpdatedAt)
        return ApplyResult.APPLIED
    }

    private fun applyTrnBuyPayEvent(
        database: IxvarelMaxDatabase,
        event: SyncEventPayload
    ): ApplyResult {
        val remoteUpdatedAt = normalizeUpdatedAt(event.updatedAt)
        val localUpdatedAt = database.ixvarelMaxDatabaseQueries
            .selectTrnBuyPayUpdatedAtByUid(event.uid)
            .executeAsOneOrNull()

        if (localUpdatedAt != null && remoteUpdatedAt <= localUpdatedAt) {
            return ApplyResult.SKIPPED
        }

        if (event.operation.uppercase(Locale.ROOT) == OP_DELETE) {
            database.ixvarelMaxDatabaseQueries.markTrnBuyPayAsRemoteBeforeDelete(remoteUpdatedAt, event.uid)
            database.ixvarelMaxDatabaseQueries.deleteTrnBuyPayByUid(event.uid)
            return ApplyResult.APPLIED
        }

        val existing = database.ixvarelMaxDatabaseQueries.selectTrnBuyPayByUid(event.uid).executeAsOneOrNull()
        val data = event.data ?: return ApplyResult.SKIPPED

        database.ixvarelMaxDatabaseQueries.upsertTrnBuyPay(
            date_insert = parseString(data["date_insert"]) ?: existing?.date_insert,
            total_price = parseDouble(data["total_price"]) ?: existing?.total_price,
            sync_status = 2L,
            updated_at = remoteUpdatedAt,
            uid = event.uid
        )
        database.ixvarelMaxDatabaseQueries.updateTrnBuyPayFinalizeSyncState(
            sync_status = 0L,
            updated_at = remoteUpdatedAt,
            uid = event.uid
        )
        return ApplyResult.APPLIED
    }

    /**
     * Follows the sale logic without any stock adjustment. Item lookup by code always uses product
     * type 1. The sell link resolves through trn_sell, which sorts before trn_buy (20 before 22).
     */
    private fun applyTrnBuyEvent(
        database: IxvarelMaxDatabase,
        event: SyncEventPayload
    ): ApplyResult {
        val remoteUpdatedAt = normalizeUpdatedAt(event.updatedAt)
        val localUpdatedAt = database.ixvarelMaxDatabaseQueries
            .selectTrnBuyUpdatedAtByUid(event.uid)
            .executeAsOneOrNull()

        if (localUpdatedAt != null && remoteUpdatedAt <= localUpdatedAt) {
            return ApplyResult.SKIPPED
        }

        if (event.operation.uppercase(Locale.ROOT) == OP_DELETE) {
            database.ixvarelMaxDatabaseQueries.markTrnBuyAsRemoteBeforeDelete(remoteUpdatedAt, event.uid)
            database.ixvarelMaxDatabaseQueries.deleteTrnBuyByUid(event.uid)
            return ApplyResult.APPLIED
        }

        val existing = database.ixvarelMaxDatabaseQueries.selectTrnBuyByUid(event.uid).executeAsOneOrNull()
        val data = event.data ?: return ApplyResult.SKIPPED

        val incomingItemUid = parseString(data["item_uid"])?.takeIf { it.isNotBlank() }
        val incomingItemCode = parseString(data["item_code"])?.takeIf { it.isNotBlank() }

        val resolvedItemUid = incomingItemUid
            ?: existing?.item_uid
            ?: (incomingItemCode ?: existing?.item_code)?.let { code ->
                database.ixvarelMaxDatabaseQueries
                    .selectItemUidByCodeAndProductType(code, DEFAULT_PRODUCT_TYPE.toLong())
                    .executeAsOneOrNull()
            }

        val resolvedItemCode = incomingItemCode
            ?: existing?.item_code
            ?: resolvedItemUid?.let { uid ->
                database.ixvarelMaxDatabaseQueries
                    .selectItemCodeByUid(uid)
                    .executeAsOneOrNull()
                    ?.item_code
            }

        val payUid = parseString(data["pay_uid"])?.takeIf { it.isNotBlank() }
        val payId = payUid?.let {
            database.ixvarelMaxDatabaseQueries.selectTrnBuyPayRowIdByUid(it).executeAsOneOrNull()
        } ?: existing?.pay_id

        val sellUid = parseString(data["sell_uid"])?.takeIf { it.isNotBlank() }
        val sellId = sellUid?.let {
            database.ixvarelMaxDatabaseQueries.selectTrnSellRowIdByUid(it).executeAsOneOrNull()
        } ?: existing?.sell_id

        val buyPrice = parseDouble(data["buy_price"]) ?: existing?.buy_price ?: return ApplyResult.SKIPPED
        val quantity = parseDouble(data["quantity"]) ?: existing?.quantity ?: return ApplyResult.SKIPPED

        database.ixvarelMaxDatabaseQueries.upsertTrnBuy(
            pay_id = payId,
            item_uid = resolvedItemUid,
            item_code = resolvedItemCode,
            item_name = parseString(data["item_name"]) ?: existing?.item_name,
            buy_price = buyPrice,
            quantity = quantity,
            unit = parseString(data["unit"]) ?: existing?.unit,
            total_price = parseDouble(data["total_price"]) ?: existing?.total_price ?: (buyPrice * quantity),
            start_stock = parseDouble(data["start_stock"]) ?: existing?.start_stock,
            end_stock = parseDouble(data["end_stock"]) ?: existing?.end_stock,
            sell_id = sellId,
            sync_status = 2L,
            last_synced_at = remoteUpdatedAt,
            uid = event.uid
        )
        database.ixvarelMaxDatabaseQueries.updateTrnBuyFinalizeSyncState(
            sync_status = 0L,
            last_synced_at = remoteUpdatedAt,
            uid = event.uid
        )
        return ApplyResult.APPLIED
    }

    /**
     * Returns null when no sale row exists for the uid, and the callers treat that as having no
     * stock effect.
     */
    private fun readTrnSellStockSnapshot(
        database: IxvarelMaxDatabase,
        uid: String
    ): TrnSellStockSnapshot? {
        val entry = database.ixvarelMaxDatabaseQueries.selectTrnSellByUid(uid).executeAsOneOrNull() ?: return null
        return TrnSellStockSnapshot(
            itemUid = entry.item_uid,
            itemCode = entry.item_code,
            stockDelta = computeTrnSellStockDelta(entry.start_stock, entry.end_stock, entry.quantity)
        )
    }

    /**
     * Prefers end minus start, and falls back to minus the quantity. For example, start 10 and end
     * 7 give -3, and only a quantity of 2 gives -2. With neither, the result is 0.
     */
    private fun computeTrnSellStockDelta(
        startStock: Double?,
        endStock: Double?,
        quantity: Double?
    ): Double {
        if (startStock != null && endStock != null) {
            return endStock - startStock
        }
        if (quantity != null) {
            return -quantity
        }
        return 0.0
    }

    /**
     * Nets the two effects per item before writing. For example, for the same item, old -3 and new
     * -5 give -2. If the item changed, the old item gets +3 and the new one -5. A snapshot keyed
     * by uid and one keyed by code are never merged with each other.
     */
    private fun applyTrnSellStockDelta(
        database: IxvarelMaxDatabase,
        previous: TrnSellStockSnapshot?,
        current: TrnSellStockSnapshot?,
        remoteUpdatedAt: Long
    ) {
        data class ItemRef(val uid: String?, val code: String?)

        // Keeps insertion order, so the previous item's update is written before the current
        // one's.
        val deltas = linkedMapOf<String, Pair<ItemRef, Double>>()

        // Undo the previous row's stock effect and add the current one, grouped per item.
        fun mergeSnapshot(snapshot: TrnSellStockSnapshot?, factor: Double) {
            if (snapshot == null) return
            val delta = snapshot.stockDelta * factor
            /**
             * Changes within STOCK_DELTA_EPSILON are treated as zero, so rounding noise from
             * doubles writes nothing.
             */
            if (abs(delta) <= STOCK_DELTA_EPSILON) return
            val key = when {
                !snapshot.itemUid.isNullOrBlank() -> "uid:${snapshot.itemUid}"
                !snapshot.itemCode.isNullOrBlank() -> "code:${snapshot.itemCode}"
                else -> return
            }
            val existing = deltas[key]
            val ref = existing?.first ?: ItemRef(snapshot.itemUid, snapshot.itemCode)
            deltas[key] = ref to ((existing?.second ?: 0.0) + delta)
        }

        mergeSnapshot(previous, -1.0)
        mergeSnapshot(current, 1.0)

        deltas.values.forEach { (ref, delta) ->
            if (abs(delta) <= STOCK_DELTA_EPSILON) return@forEach

            // The uid is preferred when present, and the item code is used only when there is no
            // uid.
            if (!ref.uid.isNullOrBlank()) {
                database.ixvarelMaxDatabaseQueries.applyMstItemStockDeltaByUid(
                    delta = delta,
                    updated_at = remoteUpdatedAt,
                    uid = ref.uid
                )
                return@forEach
            }

            if (ref.code.isNullOrBlank()) return@forEach

            database.ixvarelMaxDatabaseQueries.applyMstItemStockDeltaByCode(
                delta = delta,
                updated_at = remoteUpdatedAt,
                item_code = ref.code
            )
        }
    }

    /**
     * Adds the three counts to either the finished text or the limited text, which asks the user
     * to run the update again.
     */
    private fun buildSyncSuccessMessage(
        pushedCount: Int,
        appliedCount: Int,
        skippedCount: Int,
        limited: Boolean
    ): String {
        val baseMessage = if (limited) {
            "Perbaruan data pelanggan, barang, harga, cara bayar, nominal uang, dan transaksi belum selesai karena batas batch tercapai. Ulangi Perbarui untuk melanjutkan sinkronisasi awal."
        } else {
            "Data pelanggan, barang, harga, cara bayar, nominal uang, dan transaksi selesai diperbarui."
        }
        return buildString {
            append(baseMessage)
            append(' ')
            append("$pushedCount data lokal dikirim, ")
            append("$appliedCount data server diterapkan, ")
            append("$skippedCount data dilewati.")
        }
    }

    /**
     * The value is trimmed before it is stored, and a null or whitespace-only value adds no key.
     */
    private fun JsonObjectBuilder.putIfNotBlank(key: String, value: String?) {
        val normalized = value?.trim()
        if (!normalized.isNullOrEmpty()) {
            put(key, JsonPrimitive(normalized))
        }
    }

    private fun JsonObjectBuilder.putIfNotNull(key: String, value: Number?) {
        if (value != null) {
            put(key, JsonPrimitive(value))
        }
    }

    /**
     * A null, zero or negative discount gives no discount.
     */
    private fun calculateLineDiscount(
        discount: Double?,
        discountType: Int,
        sellPrice: Double,
        quantity: Double
    ): Double {
        val normalizedDiscount = discount ?: 0.0
        if (normalizedDiscount <= 0.0) return 0.0

        // Discount type 0 is a percentage of the line; any other type is a nominal amount per unit.
        return if (normalizeSaleDiscountType(discountType) == SALE_DISCOUNT_TYPE_PERCENT) {
            (normalizedDiscount / 100.0) * sellPrice * quantity
        } else {
            normalizedDiscount * quantity
        }
    }

    /**
     * A JSON null and a blank string both become null, so merges fall back to local values. A
     * nested object or array fails the jsonPrimitive cast and throws, which ends the sync.
     */
    private fun parseString(value: JsonElement?): String? {
        val normalized = value?.jsonPrimitive?.contentOrNull
        return normalized?.takeIf { it.isNotBlank() }
    }

    /**
     * Numbers are parsed from the primitive's text, so both the number 12 and the string "12"
     * work. Text such as "1.0" gives null for the Int, Long and Double parsers alike.
     */
    private fun parseInt(value: JsonElement?): Int? = parseString(value)?.toIntOrNull()

    private fun parseLong(value: JsonElement?): Long? = parseString(value)?.toLongOrNull()

    private fun parseDouble(value: JsonElement?): Double? = parseString(value)?.toDoubleOrNull()

    /**
     * Lower values sort first. Payment method and money nominal rows fall to the default of 100.
     */
    internal fun tableSyncPriority(tableName: String): Int {
        return when (tableName) {
            TABLE_TRN_PAY -> 10
            TABLE_TRN_SELL -> 20
            TABLE_TRN_BUY_PAY -> 12
            TABLE_TRN_BUY -> 22
            TABLE_MST_ITEM -> 15
            TABLE_MST_CUSTOMER -> 40
            TABLE_MST_ITEM_MULTI_PRICE,
            TABLE_MST_WHOLESALE_PRICE -> 50
            else -> 100
        }
    }

    /**
     * A zero or negative timestamp becomes the current time, so such a remote event always looks
     * newer than local data.
     */
    internal fun normalizeUpdatedAt(value: Long): Long {
        return if (value > 0L) value else System.currentTimeMillis()
    }

    /**
     * Generated once per database and stored in metadata, so later runs reuse it.
     */
    private fun getOrCreateDeviceId(database: IxvarelMaxDatabase): String {
        val existing = metadataValue(database, META_SYNC_DEVICE_ID)
        if (!existing.isNullOrBlank()) return existing

        val generated = UUID.randomUUID().toString()
        putMetadata(database, META_SYNC_DEVICE_ID, generated)
        return generated
    }

    private fun metadataValue(database: IxvarelMaxDatabase, key: String): String? {
        return database.ixvarelMaxDatabaseQueries
            .selectMetadataValue(key)
            .executeAsOneOrNull()
    }

    /**
     * A missing or non-numeric value reads as 0.
     */
    private fun metadataLong(database: IxvarelMaxDatabase, key: String): Long {
        return metadataValue(database, key)?.toLongOrNull() ?: 0L
    }

    private fun putMetadata(database: IxvarelMaxDatabase, key: String, value: String) {
        database.ixvarelMaxDatabaseQueries.upsertMetadata(key = key, value_ = value)
    }

    /**
     * A resume point of 0 or less means no bootstrap is in progress. A missing stored version
     * counts as the legacy version 2. Any version other than 3 resets the cursor and the bootstrap
     * state, so the next pull starts from the beginning.
     */
    private fun loadBootstrapState(database: IxvarelMaxDatabase): SnapshotBootstrapState {
        val resumeSinceUpdatedAt = metadataLong(
            database = database,
            key = META_BOOTSTRAP_RESUME_SINCE_UPDATED_AT
        )
        if (resumeSinceUpdatedAt <= 0L) {
            return SnapshotBootstrapState()
        }

        val storedProtocolVersion = metadataLong(
            database = database,
            key = META_BOOTSTRAP_PROTOCOL_VERSION
        ).takeIf { it > 0L } ?: LEGACY_SNAPSHOT_BOOTSTRAP_PROTOCOL_VERSION.toLong()
        if (storedProtocolVersion != SNAPSHOT_BOOTSTRAP_PROTOCOL_VERSION.toLong()) {
            resetSyncCursor(database)
            return SnapshotBootstrapState()
        }

        return SnapshotBootstrapState(
            resumeSinceUpdatedAt = resumeSinceUpdatedAt,
            cursorUpdatedAt = metadataLong(database, META_BOOTSTRAP_CURSOR_UPDATED_AT),
            cursorTableName = metadataValue(database, META_BOOTSTRAP_CURSOR_TABLE_NAME),
            cursorUid = metadataValue(database, META_BOOTSTRAP_CURSOR_UID)
        )
    }

    /**
     * The table and uid keys are written only when set; syncItems always passes both.
     */
    private fun persistBootstrapState(database: IxvarelMaxDatabase, state: SnapshotBootstrapState) {
        putMetadata(
            database = database,
            key = META_BOOTSTRAP_RESUME_SINCE_UPDATED_AT,
            value = state.resumeSinceUpdatedAt.toString()
        )
        putMetadata(
            database = database,
            key = META_BOOTSTRAP_PROTOCOL_VERSION,
            value = SNAPSHOT_BOOTSTRAP_PROTOCOL_VERSION.toString()
        )
        putMetadata(
            database = database,
            key = META_BOOTSTRAP_CURSOR_UPDATED_AT,
            value = state.cursorUpdatedAt.toString()
        )
        state.cursorTableName?.let {
            putMetadata(
                database = database,
                key = META_BOOTSTRAP_CURSOR_TABLE_NAME,
                value = it
            )
        }
        state.cursorUid?.let {
            putMetadata(
                database = database,
                key = META_BOOTSTRAP_CURSOR_UID,
                value = it
            )
        }
    }

    /**
     * Writes zero or empty values instead of removing the keys. loadBootstrapState stops at the
     * zero resume point and never reads the rest.
     */
    private fun clearBootstrapState(database: IxvarelMaxDatabase) {
        putMetadata(
            database = database,
            key = META_BOOTSTRAP_RESUME_SINCE_UPDATED_AT,
            value = "0"
        )
        putMetadata(
            database = database,
            key = META_BOOTSTRAP_PROTOCOL_VERSION,
            value = "0"
        )
        putMetadata(
            database = database,
            key = META_BOOTSTRAP_CURSOR_UPDATED_AT,
            value = "0"
        )
        putMetadata(
            database = database,
            key = META_BOOTSTRAP_CURSOR_TABLE_NAME,
            value = ""
        )
        putMetadata(
            database = database,
            key = META_BOOTSTRAP_CURSOR_UID,
            value = ""
        )
    }

    /**
     * Setting the pull cursor to 0 makes the next pull start from the beginning.
     */
    private fun resetSyncCursor(database: IxvarelMaxDatabase) {
        putMetadata(database, META_ITEM_SYNC_LAST_PULL_AT, "0")
        clearBootstrapState(database)
    }

    /**
     * Runs once per database. A stored revision below 4, or a missing one read as 0, resets the
     * cursors and stores 4; later calls return at once.
     */
    private fun ensureSyncScopeRevision(database: IxvarelMaxDatabase) {
        val currentRevision = metadataLong(database, META_SYNC_SCOPE_REVISION)
        if (currentRevision >= SYNC_SCOPE_REVISION) return

        resetSyncCursor(database)
        putMetadata(database, META_SYNC_SCOPE_REVISION, SYNC_SCOPE_REVISION.toString())
    }

    private fun resolveDatabasePath(session: UserSession): Path {
        return resolveDesktopAccountDatabasePath(session.userId)
    }

    /**
     * Drives the applied and skipped counters in syncItems.
     */
    private enum class ApplyResult {
        APPLIED,
        SKIPPED
    }

    /**
     * Records which item a sale row affects and by how much, for netting against a later version
     * of the same row.
     */
    private data class TrnSellStockSnapshot(
        val itemUid: String?,
        val itemCode: String?,
        val stockDelta: Double
    )

    private companion object {
        private const val LEGACY_SYNC_PACKAGE_NAME = "com.plugie.cashtermax"
        private const val CLIENT_PLATFORM_DESKTOP = "desktop"
        private const val APP_VARIANT_DESKTOP = "cashtermax-desktop"
        private const val LICENSE_CHANNEL_DESKTOP = "desktop"
        /**
         * Used both as the request limit and as the threshold for asking for another batch.
         */
        private const val PULL_BATCH_SIZE = 200
        private const val MAX_PULL_LOOPS = 200
        private const val LEGACY_SNAPSHOT_BOOTSTRAP_PROTOCOL_VERSION = 2
        /**
         * Sent with every pull and stored with the bootstrap cursor; a stored value that differs
         * triggers a reset.
         */
        private const val SNAPSHOT_BOOTSTRAP_PROTOCOL_VERSION = 3

        private const val TABLE_MST_CUSTOMER = "mst_customer"
        private const val TABLE_MST_ITEM = "mst_item"
        private const val TABLE_MST_ITEM_MULTI_PRICE = "mst_item_multi_price"
        private const val TABLE_MST_WHOLESALE_PRICE = "mst_wholesale_price"
        private const val TABLE_MST_PAYMENT_METHOD = "mst_payment_method"
        private const val TABLE_MST_MONEY_NOMINAL = "mst_money_nominal"
        private const val TABLE_TRN_PAY = "trn_pay"
        private const val TABLE_TRN_SELL = "trn_sell"
        private const val TABLE_TRN_BUY_PAY = "trn_buy_pay"
        private const val TABLE_TRN_BUY = "trn_buy"

        private const val OP_DELETE = "DELETE"
        private const val OP_UPSERT = "UPSERT"
        private const val DEFAULT_PRODUCT_TYPE = 1
        /**
         * Push batches are half the size of pull batches.
         */
        private const val PUSH_BATCH_SIZE = 100
        /**
         * With batches of 100, this caps a single sync at 1000 queue rows.
         */
        private const val MAX_PUSH_LOOPS = 10
        /**
         * Tolerance below which a stock change counts as zero.
         */
        private const val STOCK_DELTA_EPSILON = 0.0000001

        private const val META_ITEM_SYNC_LAST_PULL_AT = "item_sync_last_pull_at"
        private const val META_BOOTSTRAP_RESUME_SINCE_UPDATED_AT = "item_sync_bootstrap_resume_since_updated_at"
        private const val META_BOOTSTRAP_PROTOCOL_VERSION = "item_sync_bootstrap_protocol_version"
        private const val META_BOOTSTRAP_CURSOR_UPDATED_AT = "item_sync_bootstrap_cursor_updated_at"
        private const val META_BOOTSTRAP_CURSOR_TABLE_NAME = "item_sync_bootstrap_cursor_table_name"
        private const val META_BOOTSTRAP_CURSOR_UID = "item_sync_bootstrap_cursor_uid"
        private const val META_SYNC_SCOPE_REVISION = "item_sync_scope_revision"
        /**
         * Raising this value forces a one-time reset of every stored cursor on the next sync.
         */
        private const val SYNC_SCOPE_REVISION = 4L
        private const val META_SYNC_DEVICE_ID = "sync_device_id"
    }
}

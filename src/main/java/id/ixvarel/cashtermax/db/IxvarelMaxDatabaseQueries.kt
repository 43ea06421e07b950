/*
 * Maps every table operation of the account database to SQL run through one SqlDriver. Reads go
 * through createQuery into TableQuery objects that execute on demand and listen on the tables they
 * name; writes go through write, which runs the statement at once and then notifies listeners of
 * the tables passed in. Every synced table gets the same set: a local write, a uid-keyed sync
 * upsert, an updated_at lookup, a mark-then-delete pair for remote deletions and a finalize step,
 * all built on the private helpers at the end. Multi-statement writes run inside transaction so
 * they apply together.
 */
package id.ixvarel.cashtermax.db

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlPreparedStatement

/**
 * Every statement of the account database, in the form SQLDelight generates: reads return a
 * [Query] that maps each row into its row class, writes run at once and notify the listeners of the
 * tables they touch. Values are always bound as parameters.
 *
 * Local writes never set sync_status, and on update never set updated_at, so the sync triggers
 * installed by the workspace queue them. The sync forms (sync_status / updated_at /
 * last_synced_at parameters) write both, which keeps the triggers quiet.
 */
public class IxvarelMaxDatabaseQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  // ---------------------------------------------------------------- app_metadata

  public fun selectMetadataValue(key: String): Query<String> = createQuery(
      arrayOf("app_metadata"),
      "SELECT value FROM app_metadata WHERE key = ?", 1, { bindString(0, key) },
  ) { cursor -> cursor.getString(0)!! }

  /**
   * One row per key: writing a key that already exists overwrites its value in place instead of
   * failing on the key's uniqueness, and only app_metadata listeners are notified.
   */
  public fun upsertMetadata(key: String, value_: String) {
    write(arrayOf("app_metadata"), """
        |INSERT INTO app_metadata (key, value) VALUES (?, ?)
        |ON CONFLICT(key) DO UPDATE SET value = excluded.value
        """.trimMargin(), 2) {
      bindString(0, key)
      bindString(1, value_)
    }
  }

  // ---------------------------------------------------------------- mst_payment_method

  public fun countPaymentMethods(): Query<Long> = createQuery(
      arrayOf("mst_payment_method"), "SELECT COUNT(*) FROM mst_payment_method", 0, null,
  ) { cursor -> cursor.getLong(0)!! }

  /**
   * payment_method is unique, so inserting a name that already exists makes the statement fail;
   * upsertMstPaymentMethod is the form that resolves such clashes by uid.
   */
  public fun insertPaymentMethod(
    mst_payment_method_name: String?,
    mst_payment_method_system: Long,
    mst_payment_method_updated_at: Long,
    uid: String,
  ) {
    write(SYNCED_PAYMENT_METHOD,
        "INSERT INTO mst_payment_method (payment_method, updated_at, uid) VALUES (?, ?, ?)", 3) {
      bindString(0, mst_payment_method_name)
      bindLong(1, mst_payment_method_updated_at)
      bindString(2, uid)
    }
  }

  /**
   * Ordered by _id, that is insertion order, so rows come back in the order they were first
   * written; payment_method may be NULL, hence the nullable field.
   */
  public fun selectPaymentMethods(): Query<SelectPaymentMethods> = createQuery(
      arrayOf("mst_payment_method"),
      "SELECT payment_method FROM mst_payment_method ORDER BY _id", 0, null,
  ) { cursor -> SelectPaymentMethods(cursor.getString(0)) }

  /**
   * Returns the name and stored updated_at of one row; an unknown uid yields an empty result
   * rather than an error.
   */
  public fun selectPaymentMethodByUid(uid: String): Query<SelectPaymentMethodByUid> = createQuery(
      arrayOf("mst_payment_method"),
      "SELECT payment_method, updated_at FROM mst_payment_method WHERE uid = ?", 1,
      { bindString(0, uid) },
  ) { cursor -> SelectPaymentMethodByUid(cursor.getString(0), cursor.getLong(1)!!) }

  /**
   * The seeded "Tunai" gets a random uid in every account database and payment_method is unique:
   * a local row holding the same name under another uid is dropped quietly (marked remote first,
   * so no DELETE is queued) and the pulled row takes its place.
   */
  public fun upsertMstPaymentMethod(
    payment_method: String?,
    sync_status: Long,
    updated_at: Long,
    uid: String,
  ) {
    // Both steps share one transaction, so the local duplicate never disappears without the pulled
    // row taking its place; if the insert throws, the drop is rolled back with it.
    transaction {
      // Must run before the insert: with the clashing row still present, the insert would hit the
      // unique payment_method and abort.
      dropLocalDuplicate("mst_payment_method", "payment_method = ?", uid) {
        bindString(0, payment_method)
      }
      // Example: a pulled "Tunai" under uid B while the local "Tunai" has uid A: A is marked 2 and
      // deleted, then B is inserted; if B already exists, ON CONFLICT(uid) updates it in place and
      // keeps its _id.
      write(SYNCED_PAYMENT_METHOD, """
          |INSERT INTO mst_payment_method (payment_method, sync_status, updated_at, uid)
          |VALUES (?, ?, ?, ?)
          |ON CONFLICT(uid) DO UPDATE SET payment_method = excluded.payment_method,
          |  sync_status = excluded.sync_status, updated_at = excluded.updated_at
          """.trimMargin(), 4) {
        bindString(0, payment_method)
        bindLong(1, sync_status)
        bindLong(2, updated_at)
        bindString(3, uid)
      }
    }
  }

  /**
   * This wrapper and the three after it only bind this table's name into the shared helpers at the
   * end of the class; every synced table below has the same four.
   */
  public fun selectMstPaymentMethodUpdatedAtByUid(uid: String): Query<Long> =
      selectUpdatedAtByUid("mst_payment_method", uid)

  /**
   * Must come before the delete of the same uid: deleting first leaves no row to mark, so the
   * delete would be handled like a local one.
   */
  public fun markMstPaymentMethodAsRemoteBeforeDelete(updated_at: Long, uid: String) {
    markAsRemoteBeforeDelete("mst_payment_method", updated_at, uid)
  }

  public fun deleteMstPaymentMethodByUid(uid: String) {
    deleteByUid("mst_payment_method", uid)
  }

  /**
   * Sets sync_status and updated_at in one statement; only this table's listeners are notified,
   * since sync_queue is not passed to write.
   */
  public fun updateMstPaymentMethodFinalizeSyncState(
    sync_status: Long,
    updated_at: Long,
    uid: String,
  ) {
    finalizeSyncState("mst_payment_method", sync_status, updated_at, uid)
  }

  // ---------------------------------------------------------------- mst_money_nominal

  public fun countMoneyNominals(): Query<Long> = createQuery(
      arrayOf("mst_money_nominal"), "SELECT COUNT(*) FROM mst_money_nominal", 0, null,
  ) { cursor -> cursor.getLong(0)!! }

  /**
   * Same shape as insertPaymentMethod: value, updated_at and uid are written, and a null nominal
   * is bound as SQL NULL.
   */
  public fun insertMoneyNominal(
    mst_money_nominal_nominal: Long?,
    mst_money_nominal_system: Long,
    mst_money_nominal_updated_at: Long,
    uid: String,
  ) {
    write(SYNCED_MONEY_NOMINAL,
        "INSERT INTO mst_money_nominal (money_nominal, updated_at, uid) VALUES (?, ?, ?)", 3) {
      bindLong(0, mst_money_nominal_nominal)
      bindLong(1, mst_money_nominal_updated_at)
      bindString(2, uid)
    }
  }

  /**
   * Nulls are filtered in SQL, which is what lets the mapper read column 0 with !!; results rise
   * by value, so 2000 comes before 5000 whatever the insertion order.
   */
  public fun selectMoneyNominals(): Query<Long> = createQuery(
      arrayOf("mst_money_nominal"),
      "SELECT money_nominal FROM mst_money_nominal WHERE money_nominal IS NOT NULL ORDER BY money_nominal",
      0, null,
  ) { cursor -> cursor.getLong(0)!! }

  /**
   * money_nominal stays nullable in the row class because this lookup, unlike selectMoneyNominals,
   * does not filter NULL values.
   */
  public fun selectMoneyNominalByUid(uid: String): Query<SelectMoneyNominalByUid> = createQuery(
      arrayOf("mst_money_nominal"),
      "SELECT money_nominal, updated_at FROM mst_money_nominal WHERE uid = ?", 1,
      { bindString(0, uid) },
  ) { cursor -> SelectMoneyNominalByUid(cursor.getLong(0), cursor.getLong(1)!!) }

  /**
   * Same rule as [upsertMstPaymentMethod]: money_nominal is unique, the seeded nominals have
   * random uids, so a local row with the pulled value under another uid is dropped quietly.
   */
  public fun upsertMstMoneyNominal(
    money_nominal: Long?,
    sync_status: Long,
    updated_at: Long,
    uid: String,
  ) {
    // One transaction, as in upsertMstPaymentMethod: the duplicate drop and the insert or update
    // commit or roll back together.
    transaction {
      // The value is matched with "=", so a NULL money_nominal matches no row and nothing is
      // dropped.
      dropLocalDuplicate("mst_money_nominal", "money_nominal = ?", uid) {
        bindLong(0, money_nominal)
      }
      write(SYNCED_MONEY_NOMINAL, """
          |INSERT INTO mst_money_nominal (money_nominal, sync_status, updated_at, uid)
          |VALUES (?, ?, ?, ?)
          |ON CONFLICT(uid) DO UPDATE SET money_nominal = excluded.money_nominal,
          |  sync_status = excluded.sync_status, updated_at = excluded.updated_at
          """.trimMargin(), 4) {
        bindLong(0, money_nominal)
        bindLong(1, sync_status)
        bindLong(2, updated_at)
        bindString(3, uid)
      }
    }
  }

  public fun selectMstMoneyNominalUpdatedAtByUid(uid: String): Query<Long> =
      selectUpdatedAtByUid("mst_money_nominal", uid)

  /**
   * Mark first, then deleteMstMoneyNominalByUid for the same uid, the same order as for payment
   * methods.
   */
  public fun markMstMoneyNominalAsRemoteBeforeDelete(updated_at: Long, uid: String) {
    markAsRemoteBeforeDelete("mst_money_nominal", updated_at, uid)
  }

  public fun deleteMstMoneyNominalByUid(uid: String) {
    deleteByUid("mst_money_nominal", uid)
  }

  /**
   * Finalize step for this table: both sync columns written together, listeners of
   * mst_money_nominal notified only.
   */
  public fun updateMstMoneyNominalFinalizeSyncState(
    sync_status: Long,
    updated_at: Long,
    uid: String,
  ) {
    finalizeSyncState("mst_money_nominal", sync_status, updated_at, uid)
  }

  // ---------------------------------------------------------------- mst_customer

  public fun selectCustomersForLookup(
    query: String,
    query_: String,
    query__: String,
    query___: String,
    limit: Long,
  ): Query<SelectCustomersForLookup> = createQuery(
      arrayOf("mst_customer"), """
      |SELECT uid, customer_name, customer_phone, customer_email
      |FROM mst_customer
      |WHERE ? = ''
      |   OR customer_name LIKE '%' || ? || '%'
      |   OR customer_phone LIKE '%' || ? || '%'
      |   OR customer_email LIKE '%' || ? || '%'
      |ORDER BY customer_name COLLATE NOCASE, _id
      |LIMIT ?
      """.trimMargin(), 5, {
        // Four separate parameters for one search: the first, compared with '', makes an empty
        // value list every customer up to limit; the other three feed LIKE '%text%' on name, phone
        // and email, which SQLite matches case-insensitively for ASCII. Results sort by name
        // ignoring case, _id breaking ties.
        bindString(0, query)
        bindString(1, query_)
        bindString(2, query__)
        bindString(3, query___)
        bindLong(4, limit)
      },
  ) { cursor ->
    SelectCustomersForLookup(
        cursor.getString(0)!!, cursor.getString(1), cursor.getString(2), cursor.getString(3),
    )
  }

  /**
   * date_ fills date_insert and lastupdate fills updated_at; uid is the row's sync key, and
   * sync_status is left to the table default.
   */
  public fun insertCustomer(
    customer_email: String?,
    customer_phone: String?,
    customer_name: String?,
    date_: String?,
    customer_balance: Long,
    lastupdate: Long,
    uid: String,
  ) {
    write(SYNCED_CUSTOMER, """
        |INSERT INTO mst_customer (customer_email, customer_phone, customer_name, date_insert, updated_at, uid)
        |VALUES (?, ?, ?, ?, ?, ?)
        """.trimMargin(), 6) {
      bindString(0, customer_email)
      bindString(1, customer_phone)
      bindString(2, customer_name)
      bindString(3, date_)
      bindLong(4, lastupdate)
      bindString(5, uid)
    }
  }

  /**
   * lastupdate is not written: the update trigger stamps updated_at and queues the change.
   */
  public fun updateCustomerByUid(
    customer_email: String?,
    customer_phone: String?,
    customer_name: String?,
    customer_balance: Long,
    lastupdate: Long,
    uid: String,
  ) {
    // Only the three contact fields change; date_insert keeps its first value, and an unknown uid
    // updates no row without raising an error.
    write(SYNCED_CUSTOMER, """
        |UPDATE mst_customer SET customer_email = ?, customer_phone = ?, customer_name = ?
        |WHERE uid = ?
        """.trimMargin(), 4) {
      bindString(0, customer_email)
      bindString(1, customer_phone)
      bindString(2, customer_name)
      bindString(3, uid)
    }
  }

  /**
   * updated_at is read with !!, so any row returned must hold a non-NULL updated_at; an unknown
   * uid gives an empty result.
   */
  public fun selectMstCustomerByUid(uid: String): Query<SelectMstCustomerByUid> = createQuery(
      arrayOf("mst_customer"), """
      |SELECT customer_email, customer_phone, customer_name, date_insert, updated_at
      |FROM mst_customer WHERE uid = ?
      """.trimMargin(), 1, { bindString(0, uid) },
  ) { cursor ->
    SelectMstCustomerByUid(
        cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
        cursor.getLong(4)!!,
    )
  }

  public fun upsertMstCustomer(
    customer_email: String?,
    customer_phone: String?,
    customer_name: String?,
    date_insert: String?,
    sync_status: Long,
    updated_at: Long,
    uid: String,
  ) {
    // Pull form: an existing uid is overwritten field by field, including date_insert and
    // sync_status, and keeps its _id; a new uid is inserted. No duplicate drop runs here, so only
    // uid decides between insert and update.
    write(SYNCED_CUSTOMER, """
        |INSERT INTO mst_customer (customer_email, customer_phone, customer_name, date_insert, sync_status, updated_at, uid)
        |VALUES (?, ?, ?, ?, ?, ?, ?)
        |ON CONFLICT(uid) DO UPDATE SET customer_email = excluded.customer_email,
        |  customer_phone = excluded.customer_phone, customer_name = excluded.customer_name,
        |  date_insert = excluded.date_insert, sync_status = excluded.sync_status,
        |  updated_at = excluded.updated_at
        """.trimMargin(), 7) {
      bindString(0, customer_email)
      bindString(1, customer_phone)
      bindString(2, customer_name)
      bindString(3, date_insert)
      bindLong(4, sync_status)
      bindLong(5, updated_at)
      bindString(6, uid)
    }
  }

  public fun selectMstCustomerUpdatedAtByUid(uid: String): Query<Long> =
      selectUpdatedAtByUid("mst_customer", uid)

  public fun markMstCustomerAsRemoteBeforeDelete(updated_at: Long, uid: String) {
    markAsRemoteBeforeDelete("mst_customer", updated_at, uid)
  }

  public fun deleteMstCustomerByUid(uid: String) {
    deleteByUid("mst_customer", uid)
  }

  public fun updateMstCustomerFinalizeSyncState(
    sync_status: Long,
    updated_at: Long,
    uid: String,
  ) {
    finalizeSyncState("mst_customer", sync_status, updated_at, uid)
  }

  // ---------------------------------------------------------------- mst_cashier (local only)

  public fun countCashiers(): Query<Long> = createQuery(
      arrayOf("mst_cashier"), "SELECT COUNT(*) FROM mst_cashier", 0, null,
  ) { cursor -> cursor.getLong(0)!! }

  /**
   * Picks one row even when several are active: latest last_login wins, then latest updated_at,
   * then highest _id. last_login is stored as text, so its order is text order, which follows time
   * only for a fixed-width timestamp format.
   */
  public fun selectActiveCashier(): Query<SelectActiveCashier> = createQuery(
      arrayOf("mst_cashier"), """
      |SELECT _id, cashier_name FROM mst_cashier
      |WHERE is_active = 1
      |ORDER BY last_login DESC, updated_at DESC, _id DESC
      |LIMIT 1
      """.trimMargin(), 0, null,
  ) { cursor -> SelectActiveCashier(cursor.getLong(0)!!, cursor.getString(1)) }

  /**
   * Every cashier, active or not, sorted by name ignoring case with _id breaking ties; uid is read
   * with !!, the other fields may be NULL.
   */
  public fun selectCashiersForManage(): Query<SelectCashiersForManage> = createQuery(
      arrayOf("mst_cashier"), """
      |SELECT _id, uid, cashier_name, cashier_pin, last_login, last_logout, is_active
      |FROM mst_cashier ORDER BY cashier_name COLLATE NOCASE, _id
      """.trimMargin(), 0, null,
  ) { cursor ->
    SelectCashiersForManage(
        cursor.getLong(0)!!, cursor.getString(1)!!, cursor.getString(2), cursor.getString(3),
        cursor.getString(4), cursor.getString(5), cursor.getLong(6),
    )
  }

  public fun selectCashierByUid(uid: String): Query<SelectCashierByUid> = createQuery(
      arrayOf("mst_cashier"), """
      |SELECT _id, uid, cashier_name, cashier_pin, last_login, last_logout, is_active
      |FROM mst_cashier WHERE uid = ?
      """.trimMargin(), 1, { bindString(0, uid) },
  ) { cursor ->
    SelectCashierByUid(
        cursor.getLong(0)!!, cursor.getString(1)!!, cursor.getString(2), cursor.getString(3),
        cursor.getString(4), cursor.getString(5), cursor.getLong(6),
    )
  }

  /**
   * Local only: the write notifies mst_cashier alone and sets no sync column; modified_date is
   * stored as updated_at.
   */
  public fun insertCashier(
    cashier_name: String?,
    cashier_pin: String?,
    last_login: String?,
    last_logout: String?,
    is_active: Long?,
    need_offline_login: Long,
    modified_date: Long,
    uid: String,
  ) {
    write(arrayOf("mst_cashier"), """
        |INSERT INTO mst_cashier (cashier_name, cashier_pin, last_login, last_logout, is_active, updated_at, uid)
        |VALUES (?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 7) {
      bindString(0, cashier_name)
      bindString(1, cashier_pin)
      bindString(2, last_login)
      bindString(3, last_logout)
      bindLong(4, is_active)
      bindLong(5, modified_date)
      bindString(6, uid)
    }
  }

  /**
   * Unlike the synced tables, this local update stamps updated_at itself from modified_date.
   */
  public fun updateCashierByUid(
    cashier_name: String?,
    cashier_pin: String?,
    modified_date: Long,
    uid: String,
  ) {
    write(arrayOf("mst_cashier"),
        "UPDATE mst_cashier SET cashier_name = ?, cashier_pin = ?, updated_at = ? WHERE uid = ?", 4) {
      bindString(0, cashier_name)
      bindString(1, cashier_pin)
      bindLong(2, modified_date)
      bindString(3, uid)
    }
  }

  /**
   * Clears every active flag in one statement; followed by activateCashierByUid it leaves exactly
   * one active cashier when that uid exists.
   */
  public fun logoutAllActiveCashiers(last_logout: String?, modified_date: Long) {
    write(arrayOf("mst_cashier"),
        "UPDATE mst_cashier SET is_active = 0, last_logout = ?, updated_at = ? WHERE is_active = 1", 2) {
      bindString(0, last_logout)
      bindLong(1, modified_date)
    }
  }

  /**
   * Does not clear other active rows: without logoutAllActiveCashiers first, several rows can be
   * active and selectActiveCashier chooses by last_login.
   */
  public fun activateCashierByUid(last_login: String?, modified_date: Long, uid: String) {
    write(arrayOf("mst_cashier"),
        "UPDATE mst_cashier SET is_active = 1, last_login = ?, updated_at = ? WHERE uid = ?", 3) {
      bindString(0, last_login)
      bindLong(1, modified_date)
      bindString(2, uid)
    }
  }

  /**
   * Logs out one cashier only; others keep their active flag, last_logout and updated_at.
   */
  public fun logoutCashierByUid(last_logout: String?, modified_date: Long, uid: String) {
    write(arrayOf("mst_cashier"),
        "UPDATE mst_cashier SET is_active = 0, last_logout = ?, updated_at = ? WHERE uid = ?", 3) {
      bindString(0, last_logout)
      bindLong(1, modified_date)
      bindString(2, uid)
    }
  }

  /**
   * Notifies only mst_cashier listeners; no queue entry is involved for this local table.
   */
  public fun deleteCashierByUid(uid: String) {
    write(arrayOf("mst_cashier"), "DELETE FROM mst_cashier WHERE uid = ?", 1) { bindString(0, uid) }
  }

  /**
   * Removes every cashier at once; countCashiers reads 0 afterwards and its open queries are told
   * to refresh.
   */
  public fun deleteAllCashiers() {
    write(arrayOf("mst_cashier"), "DELETE FROM mst_cashier", 0, null)
  }

  // ---------------------------------------------------------------- mst_item

  public fun countItems(): Query<Long> = createQuery(
      arrayOf("mst_item"), "SELECT COUNT(*) FROM mst_item", 0, null,
  ) { cursor -> cursor.getLong(0)!! }

  /**
   * Most recently updated first, _id breaking ties; every product_type is included, unlike the
   * managed lists below.
   */
  public fun selectItemPreview(limit: Long): Query<SelectItemPreview> = createQuery(
      arrayOf("mst_item"), """
      |SELECT item_code, item_name, item_sell_price, item_stock FROM mst_item
      |ORDER BY updated_at DESC, _id DESC
      |LIMIT ?
      """.trimMargin(), 1, { bindLong(0, limit) },
  ) { cursor ->
    SelectItemPreview(cursor.getString(0), cursor.getString(1), cursor.getDouble(2), cursor.getDouble(3))
  }

  /**
   * The six managed-list queries share one SQL through managedItems and differ only in ORDER BY;
   * each ends on _id so rows with equal keys keep a fixed order across reloads.
   */
  public fun selectManagedItemsNewestFirst(query: String, limit: Int): Query<SelectManagedItemsNewestFirst> =
      managedItems(query, limit, "_id DESC") { c ->
        SelectManagedItemsNewestFirst(c.getString(0)!!, c.getString(1), c.getString(2), c.getDouble(3),
            c.getDouble(4), c.getDouble(5), c.getLong(6), c.getString(7))
      }

  public fun selectManagedItemsOldestFirst(query: String, limit: Int): Query<SelectManagedItemsOldestFirst> =
      managedItems(query, limit, "_id ASC") { c ->
        SelectManagedItemsOldestFirst(c.getString(0)!!, c.getString(1), c.getString(2), c.getDouble(3),
            c.getDouble(4), c.getDouble(5), c.getLong(6), c.getString(7))
      }

  /**
   * Name order ignores case; equal names fall back to _id in the same direction as the name.
   */
  public fun selectManagedItemsByNameAsc(query: String, limit: Int): Query<SelectManagedItemsByNameAsc> =
      managedItems(query, limit, "item_name COLLATE NOCASE ASC, _id ASC") { c ->
        SelectManagedItemsByNameAsc(c.getString(0)!!, c.getString(1), c.getString(2), c.getDouble(3),
            c.getDouble(4), c.getDouble(5), c.getLong(6), c.getString(7))
      }

  public fun selectManagedItemsByNameDesc(query: String, limit: Int): Query<SelectManagedItemsByNameDesc> =
      managedItems(query, limit, "item_name COLLATE NOCASE DESC, _id DESC") { c ->
        SelectManagedItemsByNameDesc(c.getString(0)!!, c.getString(1), c.getString(2), c.getDouble(3),
            c.getDouble(4), c.getDouble(5), c.getLong(6), c.getString(7))
      }

  /**
   * A NULL stock sorts as 0, so untracked items sit with zero-stock ones; equal stock falls back
   * to name ascending, then _id.
   */
  public fun selectManagedItemsByStockAsc(query: String, limit: Int): Query<SelectManagedItemsByStockAsc> =
      managedItems(query, limit, "COALESCE(item_stock, 0) ASC, item_name COLLATE NOCASE ASC, _id ASC") { c ->
        SelectManagedItemsByStockAsc(c.getString(0)!!, c.getString(1), c.getString(2), c.getDouble(3),
            c.getDouble(4), c.getDouble(5), c.getLong(6), c.getString(7))
      }

  /**
   * Only the stock key is reversed here: ties still go by name ascending and _id ascending.
   */
  public fun selectManagedItemsByStockDesc(query: String, limit: Int): Query<SelectManagedItemsByStockDesc> =
      managedItems(query, limit, "COALESCE(item_stock, 0) DESC, item_name COLLATE NOCASE ASC, _id ASC") { c ->
        SelectManagedItemsByStockDesc(c.getString(0)!!, c.getString(1), c.getString(2), c.getDouble(3),
            c.getDouble(4), c.getDouble(5), c.getLong(6), c.getString(7))
      }

  /**
   * All sixteen editable columns of one item; uid is read with !!, every other field may be NULL,
   * and an unknown uid gives an empty result.
   */
  public fun selectManagedItemDetailByUid(uid: String): Query<SelectManagedItemDetailByUid> = createQuery(
      arrayOf("mst_item"), """
      |SELECT uid, item_code, item_name, item_buy_price, item_sell_price, item_stock, stock_enable,
      |  product_type, status, unit, discount, discount_type, packet_buy_price, packet_buy_quantity,
      |  packet_sell_price, packet_sell_quantity
      |FROM mst_item WHERE uid = ?
      """.trimMargin(), 1, { bindString(0, uid) },
  ) { c ->
    SelectManagedItemDetailByUid(c.getString(0)!!, c.getString(1), c.getString(2), c.getDouble(3),
        c.getDouble(4), c.getDouble(5), c.getLong(6), c.getLong(7), c.getLong(8), c.getString(9),
        c.getDouble(10), c.getLong(11), c.getDouble(12), c.getDouble(13), c.getDouble(14),
        c.getDouble(15))
  }

  /**
   * LIMIT 1 returns at most one uid; a NULL code or product type matches no row, since "=" with
   * NULL is never true.
   */
  public fun selectItemUidByCodeAndProductType(code: String?, product_type: Long?): Query<String> = createQuery(
      arrayOf("mst_item"),
      "SELECT uid FROM mst_item WHERE item_code = ? AND product_type = ? LIMIT 1", 2, {
        bindString(0, code)
        bindLong(1, product_type)
      },
  ) { cursor -> cursor.getString(0)!! }

  /**
   * Only product_type 1 rows, in insertion order.
   */
  public fun selectAllManagedItemUids(): Query<String> = createQuery(
      arrayOf("mst_item"), "SELECT uid FROM mst_item WHERE product_type = 1 ORDER BY _id", 0, null,
  ) { cursor -> cursor.getString(0)!! }

  /**
   * Local form (item management): updates the row with this uid, or inserts it. The update writes
   * neither sync_status nor updated_at, so the update trigger stamps and queues the change.
   * active is the status column; is_deleted has no column. Plain UPDATE and INSERT rather than
   * an upsert clause: an outer ON CONFLICT would override the triggers' INSERT OR IGNORE into
   * sync_queue and abort when the row is already queued.
   */
  public fun upsertMstItem(
    item_code: String?,
    item_name: String?,
    item_buy_price: Double?,
    item_sell_price: Double?,
    item_stock: Double?,
    stock_enable: Long?,
    product_type: Long?,
    active: Long?,
    unit: String?,
    discount: Double?,
    discount_type: Long?,
    packet_buy_price: Double?,
    packet_buy_quantity: Double?,
    packet_sell_price: Double?,
    packet_sell_quantity: Double?,
    is_deleted: Long?,
    updated_at: Long,
    uid: String,
  ) {
    // UPDATE, then guarded INSERT, in one transaction: for a known uid the UPDATE changes the row
    // and the INSERT's NOT EXISTS skips; for a new uid the UPDATE touches nothing and the INSERT
    // adds the row. In the reverse order the UPDATE would also run on the row just inserted.
    transaction {
      write(SYNCED_ITEM, """
          |UPDATE mst_item SET item_code = ?, item_name = ?, item_buy_price = ?, item_sell_price = ?,
          |  item_stock = ?, stock_enable = ?, product_type = ?, status = ?, unit = ?, discount = ?,
          |  discount_type = ?, packet_buy_price = ?, packet_buy_quantity = ?, packet_sell_price = ?,
          |  packet_sell_quantity = ?
          |WHERE uid = ?
          """.trimMargin(), 16) {
        bindItemColumns(item_code, item_name, item_buy_price, item_sell_price, item_stock, stock_enable,
            product_type, active, unit, discount, discount_type, packet_buy_price, packet_buy_quantity,
            packet_sell_price, packet_sell_quantity)
        // uid is the 16th parameter, right after the fifteen item columns that bindItemColumns
        // binds at indexes 0 to 14.
        bindString(15, uid)
      }
      // ?17 reuses the 17th bound value, the uid at index 16, so uid is bound once and used twice;
      // the statement still declares 17 parameters.
      write(SYNCED_ITEM, """
          |INSERT INTO mst_item (item_code, item_name, item_buy_price, item_sell_price, item_stock,
          |  stock_enable, product_type, status, unit, discount, discount_type, packet_buy_price,
          |  packet_buy_quantity, packet_sell_price, packet_sell_quantity, updated_at, uid)
          |SELECT ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?
          |WHERE NOT EXISTS (SELECT 1 FROM mst_item WHERE uid = ?17)
          """.trimMargin(), 17) {
        bindItemColumns(item_code, item_name, item_buy_price, item_sell_price, item_stock, stock_enable,
            product_type, active, unit, discount, discount_type, packet_buy_price, packet_buy_quantity,
            packet_sell_price, packet_sell_quantity)
        // Index 15 is updated_at, stored only when the row is new.
        bindLong(15, updated_at)
        bindString(16, uid)
      }
    }
  }

  /**
   * Sync form: writes sync_status and updated_at (= last_synced_at). (item_code, product_type) is
   * unique, so a local row holding the pulled code under another uid is dropped quietly first.
   */
  public fun upsertMstItem(
    item_code: String?,
    item_name: String?,
    item_buy_price: Double?,
    item_sell_price: Double?,
    item_stock: Double?,
    stock_enable: Long?,
    product_type: Long?,
    status: Long?,
    unit: String?,
    discount: Double?,
    discount_type: Long?,
    packet_buy_price: Double?,
    packet_buy_quantity: Double?,
    packet_sell_price: Double?,
    packet_sell_quantity: Double?,
    sync_status: Long,
    last_synced_at: Long,
    uid: String,
  ) {
    // Drop and upsert share one transaction, so the clashing row and the pulled row never coexist
    // and a failed upsert restores the dropped row.
    transaction {
      dropLocalDuplicate("mst_item", "item_code = ? AND product_type = ?", uid) {
        bindString(0, item_code)
        // A NULL product_type is looked up as 1 when searching for a clashing local row.
        bindLong(1, product_type ?: 1L)
      }
      // ON CONFLICT(uid) keeps the row's _id and copies every item column from the pulled values
      // through ITEM_UPDATE_COLUMNS; updated_at receives last_synced_at.
      write(SYNCED_ITEM, """
          |INSERT INTO mst_item (item_code, item_name, item_buy_price, item_sell_price, item_stock,
          |  stock_enable, product_type, status, unit, discount, discount_type, packet_buy_price,
          |  packet_buy_quantity, packet_sell_price, packet_sell_quantity, sync_status, updated_at, uid)
          |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
          |ON CONFLICT(uid) DO UPDATE SET $ITEM_UPDATE_COLUMNS,
          |  sync_status = excluded.sync_status, updated_at = excluded.updated_at
          """.trimMargin(), 18) {
        bindItemColumns(item_code, item_name, item_buy_price, item_sell_price, item_stock, stock_enable,
            product_type, status, unit, discount, discount_type, packet_buy_price, packet_buy_quantity,
            packet_sell_price, packet_sell_quantity)
        // Indexes 15 to 17 hold sync_status, last_synced_at (stored as updated_at) and uid, after
        // the fifteen item columns.
        bindLong(15, sync_status)
        bindLong(16, last_synced_at)
        bindString(17, uid)
      }
    }
  }

  /**
   * Counts rows with stock_enable exactly 1; NULL or any other value is not counted.
   */
  public fun countStockTrackedItems(): Query<Long> = createQuery(
      arrayOf("mst_item"), "SELECT COUNT(*) FROM mst_item WHERE stock_enable = 1", 0, null,
  ) { cursor -> cursor.getLong(0)!! }

  /**
   * Stock recap ("rekap stok"): an item that has transaction lines (sales and purchases, matched by
   * item uid) gets the stock before its earliest line plus the change of every line
   * (end_stock - start_stock), so lines from other devices add up. Items without lines (imported
   * or typed-in stock) keep their stock. Only rows whose stock changes are written (and queued).
   */
  public fun recapMstItemStock() {
    // Example: an item's earliest line is a sale with start 10 and end 7, then a purchase with
    // start 7 and end 12, then another device's sale with start 10 and end 8: base 10, changes -3,
    // +5, -2, so item_stock becomes 10. A line without end_stock counts as no change. IS NOT
    // treats NULL as a value, so a NULL stock is still written while a stock already equal to the
    // recap is skipped.
    write(SYNCED_ITEM, """
        |WITH $STOCK_LINES,
        |recap AS (
        |  SELECT l.item_uid AS item_uid,
        |    (SELECT COALESCE(f.start_stock, 0) FROM lines f WHERE f.item_uid = l.item_uid
        |      ORDER BY $STOCK_LINE_ORDER LIMIT 1)
        |    + SUM(COALESCE(l.end_stock, l.start_stock, 0) - COALESCE(l.start_stock, 0)) AS stock
        |  FROM lines l GROUP BY l.item_uid
        |)
        |UPDATE mst_item
        |SET item_stock = (SELECT r.stock FROM recap r WHERE r.item_uid = mst_item.uid)
        |WHERE uid IN (SELECT item_uid FROM recap)
        |  AND item_stock IS NOT (SELECT r.stock FROM recap r WHERE r.item_uid = mst_item.uid)
        """.trimMargin(), 0, null)
  }

  /** The start stock of the item's earliest line, the stock before all its lines in the recap. */
  public fun selectFirstStartStock(item_uid: String): Query<Double> = createQuery(
      arrayOf("trn_sell", "trn_buy"), """
      |WITH $STOCK_LINES
      |SELECT COALESCE(f.start_stock, 0) FROM lines f WHERE f.item_uid = ? ORDER BY $STOCK_LINE_ORDER LIMIT 1
      """.trimMargin(), 1, { bindString(0, item_uid) },
  ) { cursor -> cursor.getDouble(0)!! }

  /**
   * Gives the item's earliest line [start_stock], its end moving with it, once lines were deleted
   * or added before it (the recap's base stays the stock before all the item's lines).
   */
  public fun handOnFirstStartStock(start_stock: Double, item_uid: String) {
    // Runs once per table with its kind, 0 for sales and 1 for purchases; (kind, _id) matches the
    // earliest line only in the table that holds it, so at most one row changes. Example: earliest
    // line start 5, end 8, new start_stock 10: end becomes 10 + 8 - 5 = 13. IS NOT skips a line
    // whose start already equals the new value.
    listOf(0L to "trn_sell", 1L to "trn_buy").forEach { (kind, table) ->
      write(arrayOf(table, "sync_queue"), """
          |WITH $STOCK_LINES
          |UPDATE $table SET start_stock = ?,
          |  end_stock = ? + COALESCE(end_stock, start_stock, 0) - COALESCE(start_stock, 0)
          |WHERE (?, _id) = (SELECT f.kind, f.line_id FROM lines f WHERE f.item_uid = ?
          |    ORDER BY $STOCK_LINE_ORDER LIMIT 1)
          |  AND start_stock IS NOT ?
          """.trimMargin(), 5) {
        // The same value is bound at 0, 1 and 4: the new start, the base of the shifted end, and
        // the no-change check.
        bindDouble(0, start_stock)
        bindDouble(1, start_stock)
        bindLong(2, kind)
        bindString(3, item_uid)
        bindDouble(4, start_stock)
      }
    }
  }

  /**
   * Sets every item to 0 and skips rows already at 0; a NULL stock differs under IS NOT, so it is
   * set to 0 as well.
   */
  public fun resetAllMstItemStock() {
    write(SYNCED_ITEM, "UPDATE mst_item SET item_stock = 0 WHERE item_stock IS NOT 0", 0, null)
  }

  public fun selectSellableItems(
    query: String,
    query_: String,
    query__: String,
    limit: Long,
  ): Query<SelectSellableItems> = createQuery(
      arrayOf("mst_item"), """
      |SELECT uid, item_code, item_name, item_sell_price, item_buy_price, item_stock, stock_enable,
      |  unit, product_type, discount, discount_type, packet_sell_price, packet_sell_quantity
      |FROM mst_item
      |WHERE COALESCE(status, 1) = 1 AND product_type = 1
      |  AND (? = '' OR item_code LIKE '%' || ? || '%' OR item_name LIKE '%' || ? || '%')
      |ORDER BY item_name COLLATE NOCASE, _id
      |LIMIT ?
      """.trimMargin(), 4, {
        // Only product_type 1 items whose status is 1 or NULL are offered; as in the customer
        // lookup, an empty first parameter lists everything up to limit, the other two match code
        // or name.
        bindString(0, query)
        bindString(1, query_)
        bindString(2, query__)
        bindLong(3, limit)
      },
  ) { c ->
    SelectSellableItems(c.getString(0)!!, c.getString(1), c.getString(2), c.getDouble(3),
        c.getDouble(4), c.getDouble(5), c.getLong(6), c.getString(7), c.getLong(8), c.getDouble(9),
        c.getLong(10), c.getDouble(11), c.getDouble(12))
  }

  /**
   * Unlike the list, this lookup applies no status or product type filter and returns status, so
   * an inactive item is still found by uid.
   */
  public fun selectSellableItemByUid(uid: String): Query<SelectSellableItemByUid> = createQuery(
      arrayOf("mst_item"), """
      |SELECT uid, item_code, item_name, item_sell_price, item_buy_price, item_stock, stock_enable,
      |  unit, product_type, discount, discount_type, status
      |FROM mst_item WHERE uid = ?
      """.trimMargin(), 1, { bindString(0, uid) },
  ) { c ->
    SelectSellableItemByUid(c.getString(0)!!, c.getString(1), c.getString(2), c.getDouble(3),
        c.getDouble(4), c.getDouble(5), c.getLong(6), c.getString(7), c.getLong(8), c.getDouble(9),
        c.getLong(10), c.getLong(11))
  }

  /**
   * Sets an absolute stock, and NULL clears it; updated_at is not written, so the local-update
   * rule of the class applies.
   */
  public fun updateMstItemStockByUid(item_stock: Double?, uid: String) {
    write(SYNCED_ITEM, "UPDATE mst_item SET item_stock = ? WHERE uid = ?", 2) {
      bindDouble(0, item_stock)
      bindString(1, uid)
    }
  }

  /**
   * Replaces the buy price alone; like the stock setter it leaves updated_at and sync_status as
   * they are.
   */
  public fun updateMstItemBuyPriceByUid(item_buy_price: Double?, uid: String) {
    write(SYNCED_ITEM, "UPDATE mst_item SET item_buy_price = ? WHERE uid = ?", 2) {
      bindDouble(0, item_buy_price)
      bindString(1, uid)
    }
  }

  /**
   * Adds delta in SQL, so two calls in a row sum instead of overwriting: NULL stock plus 3 gives
   * 3, then plus -2 gives 1. Unlike the other local item updates it writes updated_at itself.
   */
  public fun applyMstItemStockDeltaByUid(delta: Double, updated_at: Long, uid: String) {
    write(SYNCED_ITEM,
        "UPDATE mst_item SET item_stock = COALESCE(item_stock, 0) + ?, updated_at = ? WHERE uid = ?", 3) {
      bindDouble(0, delta)
      bindLong(1, updated_at)
      bindString(2, uid)
    }
  }

  /**
   * Same as by uid but matched by code among product_type 1 rows; an unknown code changes nothing
   * and raises no error.
   */
  public fun applyMstItemStockDeltaByCode(delta: Double, updated_at: Long, item_code: String) {
    write(SYNCED_ITEM, """
        |UPDATE mst_item SET item_stock = COALESCE(item_stock, 0) + ?, updated_at = ?
        |WHERE item_code = ? AND product_type = 1
        """.trimMargin(), 3) {
      bindDouble(0, delta)
      bindLong(1, updated_at)
      bindString(2, item_code)
    }
  }

  /**
   * No status filter, so inactive items can still be bought; query is bound three times here,
   * while the sellable search takes each copy as its own parameter.
   */
  public fun selectPurchasableItems(query: String, maxLimit: Int): Query<SelectPurchasableItems> = createQuery(
      arrayOf("mst_item"), """
      |SELECT uid, item_code, item_name, item_buy_price, item_stock, stock_enable, unit
      |FROM mst_item
      |WHERE product_type = 1
      |  AND (? = '' OR item_code LIKE '%' || ? || '%' OR item_name LIKE '%' || ? || '%')
      |ORDER BY item_name COLLATE NOCASE, _id
      |LIMIT ?
      """.trimMargin(), 4, {
        bindString(0, query)
        bindString(1, query)
        bindString(2, query)
        bindLong(3, maxLimit.toLong())
      },
  ) { c ->
    SelectPurchasableItems(c.getString(0)!!, c.getString(1), c.getString(2), c.getDouble(3),
        c.getDouble(4), c.getLong(5), c.getString(6))
  }

  /**
   * Exact code match among product_type 1 rows, at most one row.
   */
  public fun selectPurchasableItemByCode(itemCode: String): Query<SelectPurchasableItemByCode> = createQuery(
      arrayOf("mst_item"), """
      |SELECT uid, item_code, item_name, item_buy_price, item_stock, stock_enable, unit
      |FROM mst_item WHERE product_type = 1 AND item_code = ?
      |LIMIT 1
      """.trimMargin(), 1, { bindString(0, itemCode) },
  ) { c ->
    SelectPurchasableItemByCode(c.getString(0)!!, c.getString(1), c.getString(2), c.getDouble(3),
        c.getDouble(4), c.getLong(5), c.getString(6))
  }

  /**
   * Returns a row class, so an item whose code is NULL still yields a result and is told apart
   * from an unknown uid.
   */
  public fun selectItemCodeByUid(uid: String): Query<SelectItemCodeByUid> = createQuery(
      arrayOf("mst_item"), "SELECT item_code FROM mst_item WHERE uid = ?", 1, { bindString(0, uid) },
  ) { cursor -> SelectItemCodeByUid(cursor.getString(0)) }

  /**
   * updated_at is read with !!; the other fifteen columns are nullable.
   */
  public fun selectMstItemByUidForSync(uid: String): Query<SelectMstItemByUidForSync> = createQuery(
      arrayOf("mst_item"), """
      |SELECT item_code, item_name, item_buy_price, item_sell_price, item_stock, stock_enable,
      |  product_type, status, unit, discount, discount_type, packet_buy_price, packet_buy_quantity,
      |  packet_sell_price, packet_sell_quantity, updated_at
      |FROM mst_item WHERE uid = ?
      """.trimMargin(), 1, { bindString(0, uid) },
  ) { c ->
    SelectMstItemByUidForSync(c.getString(0), c.getString(1), c.getDouble(2), c.getDouble(3),
        c.getDouble(4), c.getLong(5), c.getLong(6), c.getLong(7), c.getString(8), c.getDouble(9),
        c.getLong(10), c.getDouble(11), c.getDouble(12), c.getDouble(13), c.getDouble(14),
        c.getLong(15)!!)
  }

  /**
   * Product_type 1 items sorted by name ignoring case, _id breaking ties; _id and uid are read
   * with !!.
   */
  public fun selectReportStockItems(): Query<SelectReportStockItems> = createQuery(
      arrayOf("mst_item"), """
      |SELECT _id, uid, item_code, item_name, item_buy_price, item_sell_price, item_stock,
      |  stock_enable, unit, discount, discount_type
      |FROM mst_item WHERE product_type = 1
      |ORDER BY item_name COLLATE NOCASE, _id
      """.trimMargin(), 0, null,
  ) { c ->
    SelectReportStockItems(c.getLong(0)!!, c.getString(1)!!, c.getString(2), c.getString(3),
        c.getDouble(4), c.getDouble(5), c.getDouble(6), c.getLong(7), c.getString(8), c.getDouble(9),
        c.getLong(10))
  }

  /**
   * Shared lookup: an unknown uid gives an empty result.
   */
  public fun selectMstItemUpdatedAtByUid(uid: String): Query<Long> = selectUpdatedAtByUid("mst_item", uid)

  /**
   * Mark first, then deleteMstItemByUid for the same uid.
   */
  public fun markMstItemAsRemoteBeforeDelete(updated_at: Long, uid: String) {
    markAsRemoteBeforeDelete("mst_item", updated_at, uid)
  }

  public fun deleteMstItemByUid(uid: String) {
    deleteByUid("mst_item", uid)
  }

  /**
   * last_synced_at is stored in updated_at, the same column the sync upsert fills.
   */
  public fun updateMstItemFinalizeSyncState(sync_status: Long, last_synced_at: Long, uid: String) {
    finalizeSyncState("mst_item", sync_status, last_synced_at, uid)
  }

  // ---------------------------------------------------------------- mst_wholesale_price

  public fun selectWholesalePricesByItemUid(item_uid: String?): Query<SelectWholesalePricesByItemUid> = createQuery(
      arrayOf("mst_wholesale_price"), """
      |SELECT minimum_quantity, item_sell_price FROM mst_wholesale_price
      |WHERE item_uid = ? AND minimum_quantity IS NOT NULL AND item_sell_price IS NOT NULL
      |ORDER BY minimum_quantity, _id
      """.trimMargin(), 1, { bindString(0, item_uid) },
  ) { cursor -> SelectWholesalePricesByItemUid(cursor.getDouble(0)!!, cursor.getDouble(1)!!) }

  /**
   * The oldest matching row wins when several share item and minimum quantity; a NULL item or
   * quantity matches nothing.
   */
  public fun selectWholesalePriceUidByItemUidAndMinimumQuantity(
    item_uid: String?,
    minimum_quantity: Double?,
  ): Query<String> = createQuery(
      arrayOf("mst_wholesale_price"),
      "SELECT uid FROM mst_wholesale_price WHERE item_uid = ? AND minimum_quantity = ? ORDER BY _id LIMIT 1",
      2, {
        bindString(0, item_uid)
        bindDouble(1, minimum_quantity)
      },
  ) { cursor -> cursor.getString(0)!! }

  /**
   * Removes every tier of the item in one statement and notifies sync_queue listeners as well as
   * the price list.
   */
  public fun deleteMstWholesalePricesByItemUid(item_uid: String?) {
    write(SYNCED_WHOLESALE_PRICE, "DELETE FROM mst_wholesale_price WHERE item_uid = ?", 1) {
      bindString(0, item_uid)
    }
  }

  /**
   * Local form (item management): id is item_id; is_deleted has no column; updated_at is written
   * on insert only, so an update is stamped and queued by the trigger (plain UPDATE and INSERT,
   * see the local [upsertMstItem]).
   */
  public fun upsertMstWholesalePrice(
    id: Long?,
    item_uid: String?,
    minimum_quantity: Double?,
    item_sell_price: Double?,
    is_deleted: Long?,
    updated_at: Long,
    uid: String,
  ) {
    // Same UPDATE-then-guarded-INSERT pattern as the local upsertMstItem, in one transaction, so a
    // known uid is updated and a new one inserted.
    transaction {
      write(SYNCED_WHOLESALE_PRICE, """
          |UPDATE mst_wholesale_price SET item_id = ?, item_uid = ?, minimum_quantity = ?, item_sell_price = ?
          |WHERE uid = ?
          """.trimMargin(), 5) {
        // id goes to item_id next to item_uid, so both references to the item change in the same
        // statement.
        bindLong(0, id)
        bindString(1, item_uid)
        bindDouble(2, minimum_quantity)
        bindDouble(3, item_sell_price)
        bindString(4, uid)
      }
      // ?6 reuses the uid bound at index 5; updated_at at index 4 is written only here, on insert.
      write(SYNCED_WHOLESALE_PRICE, """
          |INSERT INTO mst_wholesale_price (item_id, item_uid, minimum_quantity, item_sell_price, updated_at, uid)
          |SELECT ?, ?, ?, ?, ?, ?
          |WHERE NOT EXISTS (SELECT 1 FROM mst_wholesale_price WHERE uid = ?6)
          """.trimMargin(), 6) {
        bindLong(0, id)
        bindString(1, item_uid)
        bindDouble(2, minimum_quantity)
        bindDouble(3, item_sell_price)
        bindLong(4, updated_at)
        bindString(5, uid)
      }
    }
  }

  /**
   * Sync form: writes sync_status and updated_at.
   */
  public fun upsertMstWholesalePrice(
    item_id: Long?,
    item_uid: String?,
    minimum_quantity: Double?,
    item_sell_price: Double?,
    sync_status: Long,
    updated_at: Long,
    uid: String,
  ) {
    // No duplicate drop: only uid decides between insert and update, and an existing row keeps its
    // _id.
    write(SYNCED_WHOLESALE_PRICE, """
        |INSERT INTO mst_wholesale_price (item_id, item_uid, minimum_quantity, item_sell_price, sync_status, updated_at, uid)
        |VALUES (?, ?, ?, ?, ?, ?, ?)
        |ON CONFLICT(uid) DO UPDATE SET item_id = excluded.item_id, item_uid = excluded.item_uid,
        |  minimum_quantity = excluded.minimum_quantity, item_sell_price = excluded.item_sell_price,
        |  sync_status = excluded.sync_status, updated_at = excluded.updated_at
        """.trimMargin(), 7) {
      bindLong(0, item_id)
      bindString(1, item_uid)
      bindDouble(2, minimum_quantity)
      bindDouble(3, item_sell_price)
      bindLong(4, sync_status)
      bindLong(5, updated_at)
      bindString(6, uid)
    }
  }

  /**
   * updated_at is read with !!; an unknown uid gives an empty result.
   */
  public fun selectMstWholesalePriceByUid(uid: String): Query<SelectMstWholesalePriceByUid> = createQuery(
      arrayOf("mst_wholesale_price"),
      "SELECT item_uid, minimum_quantity, item_sell_price, updated_at FROM mst_wholesale_price WHERE uid = ?",
      1, { bindString(0, uid) },
  ) { c -> SelectMstWholesalePriceByUid(c.getString(0), c.getDouble(1), c.getDouble(2), c.getLong(3)!!) }

  public fun selectMstWholesalePriceUpdatedAtByUid(uid: String): Query<Long> =
      selectUpdatedAtByUid("mst_wholesale_price", uid)

  public fun markMstWholesalePriceAsRemoteBeforeDelete(updated_at: Long, uid: String) {
    markAsRemoteBeforeDelete("mst_wholesale_price", updated_at, uid)
  }

  public fun deleteMstWholesalePriceByUid(uid: String) {
    deleteByUid("mst_wholesale_price", uid)
  }

  public fun updateMstWholesalePriceFinalizeSyncState(sync_status: Long, updated_at: Long, uid: String) {
    finalizeSyncState("mst_wholesale_price", sync_status, updated_at, uid)
  }

  // ---------------------------------------------------------------- mst_item_multi_price

  public fun selectItemMultiPricesByItemUid(item_uid: String?): Query<SelectItemMultiPricesByItemUid> = createQuery(
      arrayOf("mst_item_multi_price"), """
      |SELECT price_description, item_sell_price FROM mst_item_multi_price
      |WHERE item_uid = ? AND item_sell_price IS NOT NULL
      |ORDER BY _id
      """.trimMargin(), 1, { bindString(0, item_uid) },
  ) { cursor -> SelectItemMultiPricesByItemUid(cursor.getString(0), cursor.getDouble(1)!!) }

  /**
   * The oldest matching row wins when several share item and description; a NULL item or
   * description matches nothing.
   */
  public fun selectItemMultiPriceUidByItemUidAndDescription(
    item_uid: String?,
    price_description: String?,
  ): Query<String> = createQuery(
      arrayOf("mst_item_multi_price"),
      "SELECT uid FROM mst_item_multi_price WHERE item_uid = ? AND price_description = ? ORDER BY _id LIMIT 1",
      2, {
        bindString(0, item_uid)
        bindString(1, price_description)
      },
  ) { cursor -> cursor.getString(0)!! }

  /**
   * Removes every extra price of the item at once and notifies sync_queue listeners too.
   */
  public fun deleteMstItemMultiPricesByItemUid(item_uid: String?) {
    write(SYNCED_MULTI_PRICE, "DELETE FROM mst_item_multi_price WHERE item_uid = ?", 1) {
      bindString(0, item_uid)
    }
  }

  /**
   * Local form (item management): id is item_id; is_deleted has no column; updated_at is written
   * on insert only, so an update is stamped and queued by the trigger (plain UPDATE and INSERT,
   * see the local [upsertMstItem]).
   */
  public fun upsertMstItemMultiPrice(
    id: Long?,
    item_uid: String?,
    item_sell_price: Double?,
    price_description: String?,
    is_deleted: Long?,
    updated_at: Long,
    uid: String,
  ) {
    // UPDATE then guarded INSERT in one transaction, as for wholesale prices; a known uid is
    // updated, a new one inserted.
    transaction {
      write(SYNCED_MULTI_PRICE, """
          |UPDATE mst_item_multi_price SET item_id = ?, item_uid = ?, item_sell_price = ?, price_description = ?
          |WHERE uid = ?
          """.trimMargin(), 5) {
        bindLong(0, id)
        bindString(1, item_uid)
        bindDouble(2, item_sell_price)
        bindString(3, price_description)
        bindString(4, uid)
      }
      // ?6 reuses the uid bound at index 5; updated_at at index 4 is stored only for a new row.
      write(SYNCED_MULTI_PRICE, """
          |INSERT INTO mst_item_multi_price (item_id, item_uid, item_sell_price, price_description, updated_at, uid)
          |SELECT ?, ?, ?, ?, ?, ?
          |WHERE NOT EXISTS (SELECT 1 FROM mst_item_multi_price WHERE uid = ?6)
          """.trimMargin(), 6) {
        bindLong(0, id)
        bindString(1, item_uid)
        bindDouble(2, item_sell_price)
        bindString(3, price_description)
        bindLong(4, updated_at)
        bindString(5, uid)
      }
    }
  }

  /**
   * Sync form: writes sync_status and updated_at.
   */
  public fun upsertMstItemMultiPrice(
    item_id: Long?,
    item_uid: String?,
    item_sell_price: Double?,
    price_description: String?,
    sync_status: Long,
    updated_at: Long,
    uid: String,
  ) {
    // Pull form keyed on uid alone; an existing row is overwritten in place and keeps its _id.
    write(SYNCED_MULTI_PRICE, """
        |INSERT INTO mst_item_multi_price (item_id, item_uid, item_sell_price, price_description, sync_status, updated_at, uid)
        |VALUES (?, ?, ?, ?, ?, ?, ?)
        |ON CONFLICT(uid) DO UPDATE SET item_id = excluded.item_id, item_uid = excluded.item_uid,
        |  item_sell_price = excluded.item_sell_price, price_description = excluded.price_description,
        |  sync_status = excluded.sync_status, updated_at = excluded.updated_at
        """.trimMargin(), 7) {
      bindLong(0, item_id)
      bindString(1, item_uid)
      bindDouble(2, item_sell_price)
      bindString(3, price_description)
      bindLong(4, sync_status)
      bindLong(5, updated_at)
      bindString(6, uid)
    }
  }

  /**
   * updated_at is read with !!; price_description and the price may be NULL.
   */
  public fun selectMstItemMultiPriceByUid(uid: String): Query<SelectMstItemMultiPriceByUid> = createQuery(
      arrayOf("mst_item_multi_price"),
      "SELECT item_uid, item_sell_price, price_description, updated_at FROM mst_item_multi_price WHERE uid = ?",
      1, { bindString(0, uid) },
  ) { c -> SelectMstItemMultiPriceByUid(c.getString(0), c.getDouble(1), c.getString(2), c.getLong(3)!!) }

  public fun selectMstItemMultiPriceUpdatedAtByUid(uid: String): Query<Long> =
      selectUpdatedAtByUid("mst_item_multi_price", uid)

  public fun markMstItemMultiPriceAsRemoteBeforeDelete(updated_at: Long, uid: String) {
    markAsRemoteBeforeDelete("mst_item_multi_price", updated_at, uid)
  }

  public fun deleteMstItemMultiPriceByUid(uid: String) {
    deleteByUid("mst_item_multi_price", uid)
  }

  public fun updateMstItemMultiPriceFinalizeSyncState(sync_status: Long, updated_at: Long, uid: String) {
    finalizeSyncState("mst_item_multi_price", sync_status, updated_at, uid)
  }

  // ---------------------------------------------------------------- trn_pay

  public fun countTrnPay(): Query<Long> = createQuery(
      arrayOf("trn_pay"), "SELECT COUNT(*) FROM trn_pay", 0, null,
  ) { cursor -> cursor.getLong(0)!! }

  /**
   * bindTrnPayColumns fills the sixteen header columns from index 0, with discount_percent landing
   * in discount_total_percent; uid follows at index 16.
   */
  public fun insertTrnPay(
    date_insert: String?,
    total_price: Double?,
    pay: Double?,
    change: Double?,
    customer_name: String?,
    customer_email: String?,
    customer_phone: String?,
    payment_method: String?,
    sub_total: Double?,
    discount_percent: Double?,
    discount_total_nominal: Double?,
    tax_name: String?,
    tax_percent: Double?,
    tax_nominal: Double?,
    cashier_id: Long?,
    cashier_name: String?,
    uid: String,
  ) {
    write(SYNCED_TRN_PAY, """
        |INSERT INTO trn_pay ($TRN_PAY_COLUMNS, uid)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 17) {
      bindTrnPayColumns(0, date_insert, total_price, pay, change, customer_name, customer_email,
          customer_phone, payment_method, sub_total, discount_percent, discount_total_nominal, tax_name,
          tax_percent, tax_nominal, cashier_id, cashier_name)
      bindString(16, uid)
    }
  }

  /**
   * Same insert with an explicit _id at index 0, which shifts the header columns to 1-16 and uid
   * to 17; an _id already in use makes the insert fail.
   */
  public fun insertTrnPayWithId(
    _id: Long,
    date_insert: String?,
    total_price: Double?,
    pay: Double?,
    change: Double?,
    customer_name: String?,
    customer_email: String?,
    customer_phone: String?,
    payment_method: String?,
    sub_total: Double?,
    discount_percent: Double?,
    discount_total_nominal: Double?,
    tax_name: String?,
    tax_percent: Double?,
    tax_nominal: Double?,
    cashier_id: Long?,
    cashier_name: String?,
    uid: String,
  ) {
    write(SYNCED_TRN_PAY, """
        |INSERT INTO trn_pay (_id, $TRN_PAY_COLUMNS, uid)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 18) {
      bindLong(0, _id)
      bindTrnPayColumns(1, date_insert, total_price, pay, change, customer_name, customer_email,
          customer_phone, payment_method, sub_total, discount_percent, discount_total_nominal, tax_name,
          tax_percent, tax_nominal, cashier_id, cashier_name)
      bindString(17, uid)
    }
  }

  /**
   * last_insert_rowid() is per connection, so this must run on the same connection right after the
   * insert it reads. It names no table, so it never receives change notifications and must be run
   * again for a fresh value.
   */
  public fun selectLastInsertedRowId(): Query<Long> = createQuery(
      emptyArray(), "SELECT last_insert_rowid()", 0, null,
  ) { cursor -> cursor.getLong(0)!! }

  /**
   * Highest _id, which is the last row inserted unless a lower explicit _id was given through
   * insertTrnPayWithId.
   */
  public fun selectLatestTrnPayReference(): Query<SelectLatestTrnPayReference> = createQuery(
      arrayOf("trn_pay"), "SELECT _id, uid FROM trn_pay ORDER BY _id DESC LIMIT 1", 0, null,
  ) { cursor -> SelectLatestTrnPayReference(cursor.getLong(0)!!, cursor.getString(1)!!) }

  /**
   * Receipt header by uid, without cashier_id; _id and uid are read with !!.
   */
  public fun selectReceiptHeaderByPayUid(uid: String): Query<SelectReceiptHeaderByPayUid> = createQuery(
      arrayOf("trn_pay"), """
      |SELECT _id, uid, date_insert, total_price, pay, change, customer_name, customer_email,
      |  customer_phone, payment_method, sub_total, discount_total_percent, discount_total_nominal,
      |  tax_name, tax_percent, tax_nominal, cashier_name
      |FROM trn_pay WHERE uid = ?
      """.trimMargin(), 1, { bindString(0, uid) },
  ) { c ->
    SelectReceiptHeaderByPayUid(c.getLong(0)!!, c.getString(1)!!, c.getString(2), c.getDouble(3),
        c.getDouble(4), c.getDouble(5), c.getString(6), c.getString(7), c.getString(8),
        c.getString(9), c.getDouble(10), c.getDouble(11), c.getDouble(12), c.getString(13),
        c.getDouble(14), c.getDouble(15), c.getString(16))
  }

  /**
   * Header by row id with every column of TRN_PAY_COLUMNS, so cashier_id appears at index 16 and
   * cashier_name at 17.
   */
  public fun selectTrnPayHeaderById(_id: Long): Query<SelectTrnPayHeaderById> = createQuery(
      arrayOf("trn_pay"), """
      |SELECT _id, uid, $TRN_PAY_COLUMNS
      |FROM trn_pay WHERE _id = ?
      """.trimMargin(), 1, { bindLong(0, _id) },
  ) { c ->
    SelectTrnPayHeaderById(c.getLong(0)!!, c.getString(1)!!, c.getString(2), c.getDouble(3),
        c.getDouble(4), c.getDouble(5), c.getString(6), c.getString(7), c.getString(8),
        c.getString(9), c.getDouble(10), c.getDouble(11), c.getDouble(12), c.getString(13),
        c.getDouble(14), c.getDouble(15), c.getLong(16), c.getString(17))
  }

  /**
   * Touches trn_pay alone; its sale lines are removed through their own methods.
   */
  public fun deleteTrnPayById(_id: Long) {
    write(SYNCED_TRN_PAY, "DELETE FROM trn_pay WHERE _id = ?", 1) { bindLong(0, _id) }
  }

  /**
   * Empties the table in one statement; sync_queue listeners are notified with it.
   */
  public fun deleteAllTrnPay() {
    write(SYNCED_TRN_PAY, "DELETE FROM trn_pay", 0, null)
  }

  /**
   * is_credit 1 lists only sales with change < 0 (unpaid rest), 0 lists every sale. An empty
   * keyword matches all; otherwise it is looked for in the reference, date, customer, payment
   * method and the item codes and names of the lines.
   */
  public fun selectHistorySellingTransactions(
    is_credit: Long,
    keyword: String,
    limit: Long,
  ): Query<SelectHistorySellingTransactions> = createQuery(
      arrayOf("trn_pay", "trn_sell"), """
      |SELECT p._id, p.uid, p.date_insert, p.total_price, p.pay, p.change, p.customer_name,
      |  p.customer_email, p.customer_phone, p.payment_method, COUNT(s._id) AS total_item
      |FROM trn_pay p LEFT JOIN trn_sell s ON s.pay_id = p._id
      |WHERE (?1 = 0 OR p.change < 0)
      |  AND (?2 = '' OR p.uid LIKE '%' || ?2 || '%' OR p.date_insert LIKE '%' || ?2 || '%'
      |    OR p.customer_name LIKE '%' || ?2 || '%' OR p.customer_phone LIKE '%' || ?2 || '%'
      |    OR p.customer_email LIKE '%' || ?2 || '%' OR p.payment_method LIKE '%' || ?2 || '%'
      |    OR EXISTS (SELECT 1 FROM trn_sell k WHERE k.pay_id = p._id
      |      AND (k.item_code LIKE '%' || ?2 || '%' OR k.item_name LIKE '%' || ?2 || '%')))
      |GROUP BY p._id
      |ORDER BY p.date_insert DESC, p._id DESC
      |LIMIT ?3
      """.trimMargin(), 3, {
        // Numbered parameters let keyword be bound once and used in every LIKE. Example: is_credit
        // 1 with an empty keyword lists only sales whose change is below 0, newest date first.
        // LEFT JOIN keeps sales without lines, counted as 0 because COUNT(s._id) skips NULL; the
        // keyword subquery uses its own alias, so it never changes the count.
        bindLong(0, is_credit)
        bindString(1, keyword)
        bindLong(2, limit)
      },
  ) { c ->
    SelectHistorySellingTransactions(c.getLong(0)!!, c.getString(1)!!, c.getString(2), c.getDouble(3),
        c.getDouble(4), c.getDouble(5), c.getString(6), c.getString(7), c.getString(8),
        c.getString(9), c.getLong(10)!!)
  }

  /**
   * Every header column plus updated_at at index 16, read with !!; an unknown uid gives an empty
   * result.
   */
  public fun selectTrnPayByUid(uid: String): Query<SelectTrnPayByUid> = createQuery(
      arrayOf("trn_pay"), "SELECT $TRN_PAY_COLUMNS, updated_at FROM trn_pay WHERE uid = ?", 1,
      { bindString(0, uid) },
  ) { c ->
    SelectTrnPayByUid(c.getString(0), c.getDouble(1), c.getDouble(2), c.getDouble(3), c.getString(4),
        c.getString(5), c.getString(6), c.getString(7), c.getDouble(8), c.getDouble(9),
        c.getDouble(10), c.getString(11), c.getDouble(12), c.getDouble(13), c.getLong(14),
        c.getString(15), c.getLong(16)!!)
  }

  /**
   * Translates a row id to its uid, the key sync works with; an unknown id gives an empty result.
   */
  public fun selectTrnPayUidByRowId(_id: Long): Query<String> = createQuery(
      arrayOf("trn_pay"), "SELECT uid FROM trn_pay WHERE _id = ?", 1, { bindLong(0, _id) },
  ) { cursor -> cursor.getString(0)!! }

  /**
   * The reverse lookup, uid to row id, which trn_sell.pay_id needs.
   */
  public fun selectTrnPayRowIdByUid(uid: String): Query<Long> = createQuery(
      arrayOf("trn_pay"), "SELECT _id FROM trn_pay WHERE uid = ?", 1, { bindString(0, uid) },
  ) { cursor -> cursor.getLong(0)!! }

  /**
   * Sync form. ON CONFLICT(uid) DO UPDATE keeps _id, which trn_sell.pay_id points at.
   */
  public fun upsertTrnPay(
    date_insert: String?,
    total_price: Double?,
    pay: Double?,
    change: Double?,
    customer_name: String?,
    customer_email: String?,
    customer_phone: String?,
    payment_method: String?,
    sub_total: Double?,
    discount_total_percent: Double?,
    discount_total_nominal: Double?,
    tax_name: String?,
    tax_percent: Double?,
    tax_nominal: Double?,
    cashier_id: Long?,
    cashier_name: String?,
    sync_status: Long,
    updated_at: Long,
    uid: String,
  ) {
    // excludedSet turns the sixteen header columns into "column = excluded.column" pairs, so every
    // pulled field replaces the stored one; indexes 16 to 18 hold sync_status, updated_at and uid.
    write(SYNCED_TRN_PAY, """
        |INSERT INTO trn_pay ($TRN_PAY_COLUMNS, sync_status, updated_at, uid)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        |ON CONFLICT(uid) DO UPDATE SET ${excludedSet(TRN_PAY_COLUMNS)},
        |  sync_status = excluded.sync_status, updated_at = excluded.updated_at
        """.trimMargin(), 19) {
      bindTrnPayColumns(0, date_insert, total_price, pay, change, customer_name, customer_email,
          customer_phone, payment_method, sub_total, discount_total_percent, discount_total_nominal,
          tax_name, tax_percent, tax_nominal, cashier_id, cashier_name)
      bindLong(16, sync_status)
      bindLong(17, updated_at)
      bindString(18, uid)
    }
  }

  /**
   * dateRange adds four parameters that bindRange fills as start, start, end, end; rows come in
   * date order, then _id.
   */
  public fun selectReportPayHeadersInRange(
    startDate: String,
    endDate: String,
  ): Query<SelectReportPayHeadersInRange> = createQuery(
      arrayOf("trn_pay"), """
      |SELECT _id, uid, date_insert, total_price, pay, change, customer_name, customer_email,
      |  customer_phone, payment_method, sub_total, discount_total_percent, discount_total_nominal,
      |  tax_name, tax_percent, tax_nominal, cashier_name
      |FROM trn_pay
      |WHERE ${dateRange("date_insert")}
      |ORDER BY date_insert, _id
      """.trimMargin(), 4, { bindRange(startDate, endDate) },
  ) { c ->
    SelectReportPayHeadersInRange(c.getLong(0)!!, c.getString(1)!!, c.getString(2), c.getDouble(3),
        c.getDouble(4), c.getDouble(5), c.getString(6), c.getString(7), c.getString(8),
        c.getString(9), c.getDouble(10), c.getDouble(11), c.getDouble(12), c.getString(13),
        c.getDouble(14), c.getDouble(15), c.getString(16))
  }

  /**
   * Shared lookup: an unknown uid gives an empty result.
   */
  public fun selectTrnPayUpdatedAtByUid(uid: String): Query<Long> = selectUpdatedAtByUid("trn_pay", uid)

  /**
   * Mark first, then deleteTrnPayByUid for the same uid.
   */
  public fun markTrnPayAsRemoteBeforeDelete(updated_at: Long, uid: String) {
    markAsRemoteBeforeDelete("trn_pay", updated_at, uid)
  }

  public fun deleteTrnPayByUid(uid: String) {
    deleteByUid("trn_pay", uid)
  }

  /**
   * Finalize step: both sync columns written together, only trn_pay listeners notified.
   */
  public fun updateTrnPayFinalizeSyncState(sync_status: Long, updated_at: Long, uid: String) {
    finalizeSyncState("trn_pay", sync_status, updated_at, uid)
  }

  // ---------------------------------------------------------------- trn_sell

  public fun countTrnSell(): Query<Long> = createQuery(
      arrayOf("trn_sell"), "SELECT COUNT(*) FROM trn_sell", 0, null,
  ) { cursor -> cursor.getLong(0)!! }

  /**
   * stock_before/stock_end are start_stock/end_stock, item_product_type is product_type,
   * item_buy_price is buy_price_mst; item_multi_price has no column.
   */
  public fun insertTrnSell(
    pay_id: Long?,
    item_uid: String?,
    item_code: String?,
    item_name: String?,
    sell_price: Double?,
    quantity: Double?,
    unit: String?,
    total_price: Double?,
    stock_before: Double?,
    stock_end: Double?,
    item_product_type: Long?,
    item_multi_price: String?,
    item_buy_price: Double?,
    discount: Double?,
    discount_type: Long?,
    uid: String,
  ) {
    // start_stock and end_stock hold the stock before and after this line, the values the stock
    // recap adds up; id_recv is not set by this insert.
    write(SYNCED_TRN_SELL, """
        |INSERT INTO trn_sell (pay_id, item_uid, item_code, item_name, sell_price, quantity, unit,
        |  total_price, start_stock, end_stock, product_type, buy_price_mst, discount, discount_type, uid)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 15) {
      bindLong(0, pay_id)
      bindString(1, item_uid)
      bindString(2, item_code)
      bindString(3, item_name)
      bindDouble(4, sell_price)
      bindDouble(5, quantity)
      bindString(6, unit)
      bindDouble(7, total_price)
      bindDouble(8, stock_before)
      bindDouble(9, stock_end)
      bindLong(10, item_product_type)
      bindDouble(11, item_buy_price)
      bindDouble(12, discount)
      bindLong(13, discount_type)
      bindString(14, uid)
    }
  }

  /**
   * Lines of one sale in insertion order, the order they were added to the receipt.
   */
  public fun selectReceiptLinesByPayId(pay_id: Long): Query<SelectReceiptLinesByPayId> = createQuery(
      arrayOf("trn_sell"), """
      |SELECT item_code, item_name, sell_price, quantity, unit, total_price, discount, discount_type
      |FROM trn_sell WHERE pay_id = ? ORDER BY _id
      """.trimMargin(), 1, { bindLong(0, pay_id) },
  ) { c ->
    SelectReceiptLinesByPayId(c.getString(0), c.getString(1), c.getDouble(2), c.getDouble(3),
        c.getString(4), c.getDouble(5), c.getDouble(6), c.getLong(7))
  }

  /**
   * _id and uid first, then TRN_SELL_COLUMNS at indexes 2 to 16, in the same order the constant
   * lists them.
   */
  public fun selectTrnSellLinesByPayId(pay_id: Long): Query<SelectTrnSellLinesByPayId> = createQuery(
      arrayOf("trn_sell"), "SELECT _id, uid, $TRN_SELL_COLUMNS FROM trn_sell WHERE pay_id = ? ORDER BY _id",
      1, { bindLong(0, pay_id) },
  ) { c ->
    SelectTrnSellLinesByPayId(c.getLong(0)!!, c.getString(1)!!, c.getLong(2), c.getString(3),
        c.getString(4), c.getString(5), c.getDouble(6), c.getDouble(7), c.getString(8),
        c.getDouble(9), c.getDouble(10), c.getDouble(11), c.getLong(12), c.getLong(13),
        c.getDouble(14), c.getDouble(15), c.getLong(16))
  }

  /**
   * Removes every line of one sale; sync_queue listeners are notified too.
   */
  public fun deleteTrnSellByPayId(pay_id: Long) {
    write(SYNCED_TRN_SELL, "DELETE FROM trn_sell WHERE pay_id = ?", 1) { bindLong(0, pay_id) }
  }

  public fun deleteAllTrnSell() {
    write(SYNCED_TRN_SELL, "DELETE FROM trn_sell", 0, null)
  }

  /**
   * TRN_SELL_COLUMNS at indexes 0 to 14, then updated_at at 15, read with !!.
   */
  public fun selectTrnSellByUid(uid: String): Query<SelectTrnSellByUid> = createQuery(
      arrayOf("trn_sell"), "SELECT $TRN_SELL_COLUMNS, updated_at FROM trn_sell WHERE uid = ?", 1,
      { bindString(0, uid) },
  ) { c ->
    SelectTrnSellByUid(c.getLong(0), c.getString(1), c.getString(2), c.getString(3), c.getDouble(4),
        c.getDouble(5), c.getString(6), c.getDouble(7), c.getDouble(8), c.getDouble(9), c.getLong(10),
        c.getLong(11), c.getDouble(12), c.getDouble(13), c.getLong(14), c.getLong(15)!!)
  }

  /**
   * Row id to uid; an unknown id gives an empty result.
   */
  public fun selectTrnSellUidByRowId(_id: Long): Query<String> = createQuery(
      arrayOf("trn_sell"), "SELECT uid FROM trn_sell WHERE _id = ?", 1, { bindLong(0, _id) },
  ) { cursor -> cursor.getString(0)!! }

  /**
   * uid to row id, the value trn_buy.sell_id refers to.
   */
  public fun selectTrnSellRowIdByUid(uid: String): Query<Long> = createQuery(
      arrayOf("trn_sell"), "SELECT _id FROM trn_sell WHERE uid = ?", 1, { bindString(0, uid) },
  ) { cursor -> cursor.getLong(0)!! }

  /**
   * Sync form. ON CONFLICT(uid) DO UPDATE keeps _id, which trn_buy.sell_id points at.
   */
  public fun upsertTrnSell(
    pay_id: Long?,
    item_uid: String?,
    item_code: String?,
    item_name: String?,
    sell_price: Double?,
    quantity: Double?,
    unit: String?,
    total_price: Double?,
    start_stock: Double?,
    end_stock: Double?,
    product_type: Long?,
    id_recv: Long?,
    buy_price_mst: Double?,
    discount: Double?,
    discount_type: Long?,
    sync_status: Long,
    last_synced_at: Long,
    uid: String,
  ) {
    // excludedSet copies all fifteen line columns from the pulled values, including pay_id, so a
    // pulled line can move to another header; sync_status, last_synced_at (stored as updated_at)
    // and uid take indexes 15 to 17.
    write(SYNCED_TRN_SELL, """
        |INSERT INTO trn_sell ($TRN_SELL_COLUMNS, sync_status, updated_at, uid)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        |ON CONFLICT(uid) DO UPDATE SET ${excludedSet(TRN_SELL_COLUMNS)},
        |  sync_status = excluded.sync_status, updated_at = excluded.updated_at
        """.trimMargin(), 18) {
      bindLong(0, pay_id)
      bindString(1, item_uid)
      bindString(2, item_code)
      bindString(3, item_name)
      bindDouble(4, sell_price)
      bindDouble(5, quantity)
      bindString(6, unit)
      bindDouble(7, total_price)
      bindDouble(8, start_stock)
      bindDouble(9, end_stock)
      bindLong(10, product_type)
      bindLong(11, id_recv)
      bindDouble(12, buy_price_mst)
      bindDouble(13, discount)
      bindLong(14, discount_type)
      bindLong(15, sync_status)
      bindLong(16, last_synced_at)
      bindString(17, uid)
    }
  }

  /**
   * Inner JOIN: a line whose pay_id matches no header is left out, and the date range applies to
   * the header's date_insert.
   */
  public fun selectReportSellEntriesInRange(
    startDate: String,
    endDate: String,
  ): Query<SelectReportSellEntriesInRange> = createQuery(
      arrayOf("trn_sell", "trn_pay"), """
      |SELECT s._id, s.uid, p._id, p.uid, p.date_insert, p.total_price, p.pay, p.change,
      |  p.customer_name, p.customer_email, p.customer_phone, p.payment_method, p.sub_total,
      |  p.discount_total_percent, p.discount_total_nominal, p.tax_name, p.tax_percent,
      |  p.tax_nominal, p.cashier_name, s.item_uid, s.item_code, s.item_name, s.sell_price,
      |  s.quantity, s.unit, s.total_price, s.start_stock, s.end_stock, s.product_type,
      |  s.buy_price_mst, s.discount, s.discount_type
      |FROM trn_sell s JOIN trn_pay p ON p._id = s.pay_id
      |WHERE ${dateRange("p.date_insert")}
      |ORDER BY p.date_insert, p._id, s._id
      """.trimMargin(), 4, { bindRange(startDate, endDate) },
  ) { c ->
    SelectReportSellEntriesInRange(c.getLong(0)!!, c.getString(1)!!, c.getLong(2)!!, c.getString(3)!!,
        c.getString(4), c.getDouble(5), c.getDouble(6), c.getDouble(7), c.getString(8),
        c.getString(9), c.getString(10), c.getString(11), c.getDouble(12), c.getDouble(13),
        c.getDouble(14), c.getString(15), c.getDouble(16), c.getDouble(17), c.getString(18),
        c.getString(19), c.getString(20), c.getString(21), c.getDouble(22), c.getDouble(23),
        c.getString(24), c.getDouble(25), c.getDouble(26), c.getDouble(27), c.getLong(28),
        c.getDouble(29), c.getDouble(30), c.getLong(31))
  }

  /**
   * Shared lookup: an unknown uid gives an empty result.
   */
  public fun selectTrnSellUpdatedAtByUid(uid: String): Query<Long> = selectUpdatedAtByUid("trn_sell", uid)

  /**
   * Mark first, then deleteTrnSellByUid for the same uid.
   */
  public fun markTrnSellAsRemoteBeforeDelete(updated_at: Long, uid: String) {
    markAsRemoteBeforeDelete("trn_sell", updated_at, uid)
  }

  public fun deleteTrnSellByUid(uid: String) {
    deleteByUid("trn_sell", uid)
  }

  /**
   * last_synced_at is stored in updated_at, as in the sync upsert.
   */
  public fun updateTrnSellFinalizeSyncState(sync_status: Long, last_synced_at: Long, uid: String) {
    finalizeSyncState("trn_sell", sync_status, last_synced_at, uid)
  }

  // ---------------------------------------------------------------- trn_buy_pay

  /**
   * pay_total is total_price, pay_buy_uid is uid.
   */
  public fun insertTrnBuyPay(date_insert: String?, pay_total: Double?, pay_buy_uid: String) {
    // No explicit _id, so SQLite assigns the next row id; sync_status is left to the default.
    write(SYNCED_TRN_BUY_PAY, "INSERT INTO trn_buy_pay (date_insert, total_price, uid) VALUES (?, ?, ?)", 3) {
      bindString(0, date_insert)
      bindDouble(1, pay_total)
      bindString(2, pay_buy_uid)
    }
  }

  public fun insertTrnBuyPayWithId(
    pay_id: Long,
    date_insert: String?,
    pay_total: Double?,
    pay_buy_uid: String,
  ) {
    // Explicit _id at index 0; an _id already in use makes the insert fail.
    write(SYNCED_TRN_BUY_PAY,
        "INSERT INTO trn_buy_pay (_id, date_insert, total_price, uid) VALUES (?, ?, ?, ?)", 4) {
      bindLong(0, pay_id)
      bindString(1, date_insert)
      bindDouble(2, pay_total)
      bindString(3, pay_buy_uid)
    }
  }

  /**
   * Header by row id; _id and uid are read with !!.
   */
  public fun selectTrnBuyPayHeaderById(_id: Long): Query<SelectTrnBuyPayHeaderById> = createQuery(
      arrayOf("trn_buy_pay"), "SELECT _id, uid, date_insert, total_price FROM trn_buy_pay WHERE _id = ?", 1,
      { bindLong(0, _id) },
  ) { c -> SelectTrnBuyPayHeaderById(c.getLong(0)!!, c.getString(1)!!, c.getString(2), c.getDouble(3)) }

  /**
   * Touches trn_buy_pay alone; its purchase lines are removed through their own methods.
   */
  public fun deleteTrnBuyPayById(_id: Long) {
    write(SYNCED_TRN_BUY_PAY, "DELETE FROM trn_buy_pay WHERE _id = ?", 1) { bindLong(0, _id) }
  }

  /**
   * Empties the table; sync_queue listeners are notified with it.
   */
  public fun deleteAllTrnBuyPay() {
    write(SYNCED_TRN_BUY_PAY, "DELETE FROM trn_buy_pay", 0, null)
  }

  /**
   * An empty keyword matches all; otherwise it is looked for in the reference, the date and the
   * item codes and names of the lines.
   */
  public fun selectHistoryBuyingTransactions(
    keyword: String,
    limit: Long,
  ): Query<SelectHistoryBuyingTransactions> = createQuery(
      arrayOf("trn_buy_pay", "trn_buy"), """
      |SELECT bp._id, bp.uid, bp.date_insert, bp.total_price, COUNT(b._id) AS total_item
      |FROM trn_buy_pay bp LEFT JOIN trn_buy b ON b.pay_id = bp._id
      |WHERE (?1 = '' OR bp.uid LIKE '%' || ?1 || '%' OR bp.date_insert LIKE '%' || ?1 || '%'
      |  OR EXISTS (SELECT 1 FROM trn_buy k WHERE k.pay_id = bp._id
      |    AND (k.item_code LIKE '%' || ?1 || '%' OR k.item_name LIKE '%' || ?1 || '%')))
      |GROUP BY bp._id
      |ORDER BY bp.date_insert DESC, bp._id DESC
      |LIMIT ?2
      """.trimMargin(), 2, {
        // ?1 is used in every LIKE and ?2 is the limit; LEFT JOIN keeps purchases without lines,
        // counted as 0, and rows come newest date first.
        bindString(0, keyword)
        bindLong(1, limit)
      },
  ) { c ->
    SelectHistoryBuyingTransactions(c.getLong(0)!!, c.getString(1)!!, c.getString(2), c.getDouble(3),
        c.getLong(4)!!)
  }

  /**
   * updated_at is read with !!; an unknown uid gives an empty result.
   */
  public fun selectTrnBuyPayByUid(uid: String): Query<SelectTrnBuyPayByUid> = createQuery(
      arrayOf("trn_buy_pay"), "SELECT date_insert, total_price, updated_at FROM trn_buy_pay WHERE uid = ?", 1,
      { bindString(0, uid) },
  ) { c -> SelectTrnBuyPayByUid(c.getString(0), c.getDouble(1), c.getLong(2)!!) }

  /**
   * Row id to uid; an unknown id gives an empty result.
   */
  public fun selectTrnBuyPayUidByRowId(_id: Long): Query<String> = createQuery(
      arrayOf("trn_buy_pay"), "SELECT uid FROM trn_buy_pay WHERE _id = ?", 1, { bindLong(0, _id) },
  ) { cursor -> cursor.getString(0)!! }

  /**
   * uid to row id, the value trn_buy.pay_id refers to.
   */
  public fun selectTrnBuyPayRowIdByUid(uid: String): Query<Long> = createQuery(
      arrayOf("trn_buy_pay"), "SELECT _id FROM trn_buy_pay WHERE uid = ?", 1, { bindString(0, uid) },
  ) { cursor -> cursor.getLong(0)!! }

  /**
   * Sync form. ON CONFLICT(uid) DO UPDATE keeps _id, which trn_buy.pay_id points at.
   */
  public fun upsertTrnBuyPay(
    date_insert: String?,
    total_price: Double?,
    sync_status: Long,
    updated_at: Long,
    uid: String,
  ) {
    // Pull form keyed on uid; date, total and both sync columns are replaced, the row id stays.
    write(SYNCED_TRN_BUY_PAY, """
        |INSERT INTO trn_buy_pay (date_insert, total_price, sync_status, updated_at, uid)
        |VALUES (?, ?, ?, ?, ?)
        |ON CONFLICT(uid) DO UPDATE SET date_insert = excluded.date_insert,
        |  total_price = excluded.total_price, sync_status = excluded.sync_status,
        |  updated_at = excluded.updated_at
        """.trimMargin(), 5) {
      bindString(0, date_insert)
      bindDouble(1, total_price)
      bindLong(2, sync_status)
      bindLong(3, updated_at)
      bindString(4, uid)
    }
  }

  /**
   * Same date filter as the sales report: start, start, end, end bound by bindRange.
   */
  public fun selectReportBuyPayEntriesInRange(
    startDate: String,
    endDate: String,
  ): Query<SelectReportBuyPayEntriesInRange> = createQuery(
      arrayOf("trn_buy_pay"), """
      |SELECT _id, uid, date_insert, total_price FROM trn_buy_pay
      |WHERE ${dateRange("date_insert")}
      |ORDER BY date_insert, _id
      """.trimMargin(), 4, { bindRange(startDate, endDate) },
  ) { c -> SelectReportBuyPayEntriesInRange(c.getLong(0)!!, c.getString(1)!!, c.getString(2), c.getDouble(3)) }

  /**
   * Shared lookup: an unknown uid gives an empty result.
   */
  public fun selectTrnBuyPayUpdatedAtByUid(uid: String): Query<Long> = selectUpdatedAtByUid("trn_buy_pay", uid)

  /**
   * Mark first, then deleteTrnBuyPayByUid for the same uid.
   */
  public fun markTrnBuyPayAsRemoteBeforeDelete(updated_at: Long, uid: String) {
    markAsRemoteBeforeDelete("trn_buy_pay", updated_at, uid)
  }

  public fun deleteTrnBuyPayByUid(uid: String) {
    deleteByUid("trn_buy_pay", uid)
  }

  /**
   * Finalize step: both sync columns written together, only trn_buy_pay listeners notified.
   */
  public fun updateTrnBuyPayFinalizeSyncState(sync_status: Long, updated_at: Long, uid: String) {
    finalizeSyncState("trn_buy_pay", sync_status, updated_at, uid)
  }

  // ---------------------------------------------------------------- trn_buy

  /**
   * The buy_* names map onto the trn_buy columns (buy_pay_id -> pay_id, buy_item_count ->
   * quantity, buy_item_subtotal -> total_price, buy_stock_begin/end -> start/end_stock,
   * buy_buy_uid -> uid); buy_note has no column.
   */
  public fun insertTrnBuy(
    buy_pay_id: Long?,
    buy_item_uid: String?,
    buy_item_code: String?,
    buy_item_name: String?,
    buy_item_buy_price: Double?,
    buy_item_count: Double?,
    buy_item_unit: String?,
    buy_item_subtotal: Double?,
    buy_stock_begin: Double?,
    buy_stock_end: Double?,
    buy_note: String?,
    buy_buy_uid: String,
  ) {
    // The stock before and after the purchase go to start_stock and end_stock, the values the
    // stock recap reads; sell_id is not set here.
    write(SYNCED_TRN_BUY, """
        |INSERT INTO trn_buy (pay_id, item_uid, item_code, item_name, buy_price, quantity, unit,
        |  total_price, start_stock, end_stock, uid)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 11) {
      bindLong(0, buy_pay_id)
      bindString(1, buy_item_uid)
      bindString(2, buy_item_code)
      bindString(3, buy_item_name)
      bindDouble(4, buy_item_buy_price)
      bindDouble(5, buy_item_count)
      bindString(6, buy_item_unit)
      bindDouble(7, buy_item_subtotal)
      bindDouble(8, buy_stock_begin)
      bindDouble(9, buy_stock_end)
      bindString(10, buy_buy_uid)
    }
  }

  /**
   * _id and uid first, then TRN_BUY_COLUMNS at indexes 2 to 12.
   */
  public fun selectTrnBuyLinesByPayId(pay_id: Long): Query<SelectTrnBuyLinesByPayId> = createQuery(
      arrayOf("trn_buy"), "SELECT _id, uid, $TRN_BUY_COLUMNS FROM trn_buy WHERE pay_id = ? ORDER BY _id", 1,
      { bindLong(0, pay_id) },
  ) { c ->
    SelectTrnBuyLinesByPayId(c.getLong(0)!!, c.getString(1)!!, c.getLong(2), c.getString(3),
        c.getString(4), c.getString(5), c.getDouble(6), c.getDouble(7), c.getString(8),
        c.getDouble(9), c.getDouble(10), c.getDouble(11), c.getLong(12))
  }

  /**
   * Removes every line of one purchase; sync_queue listeners are notified too.
   */
  public fun deleteTrnBuyByPayId(pay_id: Long) {
    write(SYNCED_TRN_BUY, "DELETE FROM trn_buy WHERE pay_id = ?", 1) { bindLong(0, pay_id) }
  }

  /**
   * Empties the table; sync_queue listeners are notified with it.
   */
  public fun deleteAllTrnBuy() {
    write(SYNCED_TRN_BUY, "DELETE FROM trn_buy", 0, null)
  }

  /**
   * TRN_BUY_COLUMNS at indexes 0 to 10, then updated_at at 11, read with !!.
   */
  public fun selectTrnBuyByUid(uid: String): Query<SelectTrnBuyByUid> = createQuery(
      arrayOf("trn_buy"), "SELECT $TRN_BUY_COLUMNS, updated_at FROM trn_buy WHERE uid = ?", 1,
      { bindString(0, uid) },
  ) { c ->
    SelectTrnBuyByUid(c.getLong(0), c.getString(1), c.getString(2), c.getString(3), c.getDouble(4),
        c.getDouble(5), c.getString(6), c.getDouble(7), c.getDouble(8), c.getDouble(9), c.getLong(10),
        c.getLong(11)!!)
  }

  public fun upsertTrnBuy(
    pay_id: Long?,
    item_uid: String?,
    item_code: String?,
    item_name: String?,
    buy_price: Double?,
    quantity: Double?,
    unit: String?,
    total_price: Double?,
    start_stock: Double?,
    end_stock: Double?,
    sell_id: Long?,
    sync_status: Long,
    last_synced_at: Long,
    uid: String,
  ) {
    // excludedSet copies all eleven line columns from the pulled values; sync_status,
    // last_synced_at (stored as updated_at) and uid take indexes 11 to 13.
    write(SYNCED_TRN_BUY, """
        |INSERT INTO trn_buy ($TRN_BUY_COLUMNS, sync_status, updated_at, uid)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        |ON CONFLICT(uid) DO UPDATE SET ${excludedSet(TRN_BUY_COLUMNS)},
        |  sync_status = excluded.sync_status, updated_at = excluded.updated_at
        """.trimMargin(), 14) {
      bindLong(0, pay_id)
      bindString(1, item_uid)
      bindString(2, item_code)
      bindString(3, item_name)
      bindDouble(4, buy_price)
      bindDouble(5, quantity)
      bindString(6, unit)
      bindDouble(7, total_price)
      bindDouble(8, start_stock)
      bindDouble(9, end_stock)
      bindLong(10, sell_id)
      bindLong(11, sync_status)
      bindLong(12, last_synced_at)
      bindString(13, uid)
    }
  }

  /**
   * LEFT JOIN with the date filter on the header: a line without a header has a NULL date, so it
   * shows only when both bounds are empty; with any bound set, the NULL comparison drops it.
   */
  public fun selectReportBuyEntriesInRange(
    startDate: String,
    endDate: String,
  ): Query<SelectReportBuyEntriesInRange> = createQuery(
      arrayOf("trn_buy", "trn_buy_pay"), """
      |SELECT bp.date_insert, b._id, b.uid, b.pay_id, b.item_uid, b.item_code, b.item_name,
      |  b.buy_price, b.quantity, b.unit, b.total_price, b.start_stock, b.end_stock, b.sell_id
      |FROM trn_buy b LEFT JOIN trn_buy_pay bp ON bp._id = b.pay_id
      |WHERE ${dateRange("bp.date_insert")}
      |ORDER BY bp.date_insert, b.pay_id, b._id
      """.trimMargin(), 4, { bindRange(startDate, endDate) },
  ) { c ->
    SelectReportBuyEntriesInRange(c.getString(0), c.getLong(1)!!, c.getString(2)!!, c.getLong(3),
        c.getString(4), c.getString(5), c.getString(6), c.getDouble(7), c.getDouble(8),
        c.getString(9), c.getDouble(10), c.getDouble(11), c.getDouble(12), c.getLong(13))
  }

  /**
   * Shared lookup: an unknown uid gives an empty result.
   */
  public fun selectTrnBuyUpdatedAtByUid(uid: String): Query<Long> = selectUpdatedAtByUid("trn_buy", uid)

  /**
   * Mark first, then deleteTrnBuyByUid for the same uid.
   */
  public fun markTrnBuyAsRemoteBeforeDelete(updated_at: Long, uid: String) {
    markAsRemoteBeforeDelete("trn_buy", updated_at, uid)
  }

  public fun deleteTrnBuyByUid(uid: String) {
    deleteByUid("trn_buy", uid)
  }

  /**
   * last_synced_at is stored in updated_at, as in the sync upsert.
   */
  public fun updateTrnBuyFinalizeSyncState(sync_status: Long, last_synced_at: Long, uid: String) {
    finalizeSyncState("trn_buy", sync_status, last_synced_at, uid)
  }

  // ---------------------------------------------------------------- sync_queue

  public fun countPendingSyncQueue(): Query<Long> = createQuery(
      arrayOf("sync_queue"), "SELECT COUNT(*) FROM sync_queue", 0, null,
  ) { cursor -> cursor.getLong(0)!! }

  /**
   * SYNCED_TABLES is inlined as quoted literals, so only the listed tables are picked; pending
   * entries (sync_status 0) come oldest updated_at first, _id breaking ties, up to limit.
   */
  public fun selectPendingSyncQueueForSupportedPush(
    limit: Long,
  ): Query<SelectPendingSyncQueueForSupportedPush> = createQuery(
      arrayOf("sync_queue"), """
      |SELECT _id, table_name, uid, operation, updated_at, retry_count, last_error
      |FROM sync_queue
      |WHERE sync_status = 0 AND table_name IN (${SYNCED_TABLES.joinToString { "'$it'" }})
      |ORDER BY updated_at, _id
      |LIMIT ?
      """.trimMargin(), 1, { bindLong(0, limit) },
  ) { c ->
    SelectPendingSyncQueueForSupportedPush(c.getLong(0)!!, c.getString(1)!!, c.getString(2)!!,
        c.getString(3)!!, c.getLong(4)!!, c.getLong(5)!!, c.getString(6))
  }

  /**
   * Removes every entry for that row at once, whatever its operation.
   */
  public fun deleteSyncQueueByTableAndUid(table_name: String, uid: String) {
    write(arrayOf("sync_queue"), "DELETE FROM sync_queue WHERE table_name = ? AND uid = ?", 2) {
      bindString(0, table_name)
      bindString(1, uid)
    }
  }

  /**
   * Records the retry count and error on one entry; the entry stays in the queue and keeps its
   * sync_status.
   */
  public fun markSyncQueueFailedById(retry_count: Int, last_error: String?, _id: Long) {
    write(arrayOf("sync_queue"), "UPDATE sync_queue SET retry_count = ?, last_error = ? WHERE _id = ?", 3) {
      bindLong(0, retry_count.toLong())
      bindString(1, last_error)
      bindLong(2, _id)
    }
  }

  /**
   * Removes one entry by its own id, leaving other entries of the same row in place.
   */
  public fun deleteSyncQueueById(_id: Long) {
    write(arrayOf("sync_queue"), "DELETE FROM sync_queue WHERE _id = ?", 1) { bindLong(0, _id) }
  }

  // ---------------------------------------------------------------- shared pieces

  private inner class TableQuery<out T : Any>(
    private val identifier: Int,
    private val tables: Array<String>,
    private val sql: String,
    private val parameters: Int,
    private val binders: (SqlPreparedStatement.() -> Unit)?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registers the listener on every table named, so a write that notifies any of them marks this
     * query as changed.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener(*tables, listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener(*tables, listener = listener)
    }

    /**
     * Runs the SQL afresh on each execute with the same binders, so repeated runs return current
     * data.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(identifier, sql, mapper, parameters, binders)

    override fun toString(): String = "IxvarelMaxDatabase.sq:$sql"
  }

  /**
   * The identifier is the SQL's hashCode, so identical SQL text always gives the same identifier
   * for the driver.
   */
  private fun <T : Any> createQuery(
    tables: Array<String>,
    sql: String,
    parameters: Int,
    binders: (SqlPreparedStatement.() -> Unit)?,
    mapper: (SqlCursor) -> T,
  ): Query<T> = TableQuery(sql.hashCode(), tables, sql, parameters, binders, mapper)

  /**
   * Runs one statement and notifies the queries over tables (the sync triggers also write
   * sync_queue, which the synced-table groups include).
   */
  private fun write(
    tables: Array<String>,
    sql: String,
    parameters: Int,
    binders: (SqlPreparedStatement.() -> Unit)?,
  ) {
    // Same identifier rule as createQuery, so the driver sees one number per statement text.
    val identifier = sql.hashCode()
    driver.execute(identifier, sql, parameters, binders)
    // Only the listed tables are notified; a table written here but left out of the array would
    // keep its open queries stale.
    notifyQueries(identifier) { emit -> tables.forEach(emit) }
  }

  /**
   * table is interpolated into the SQL, so only the fixed names from the wrappers above may be
   * passed; updated_at is read with !!.
   */
  private fun selectUpdatedAtByUid(table: String, uid: String): Query<Long> = createQuery(
      arrayOf(table), "SELECT updated_at FROM $table WHERE uid = ?", 1, { bindString(0, uid) },
  ) { cursor -> cursor.getLong(0)!! }

  /**
   * sync_status 2 keeps the update and the following delete out of the sync queue.
   */
  private fun markAsRemoteBeforeDelete(table: String, updated_at: Long, uid: String) {
    // Notifies only the table, not sync_queue.
    write(arrayOf(table), "UPDATE $table SET sync_status = 2, updated_at = ? WHERE uid = ?", 2) {
      bindLong(0, updated_at)
      bindString(1, uid)
    }
  }

  private fun deleteByUid(table: String, uid: String) {
    // Notifies sync_queue listeners as well as the table.
    write(arrayOf(table, "sync_queue"), "DELETE FROM $table WHERE uid = ?", 1) { bindString(0, uid) }
  }

  private fun finalizeSyncState(table: String, sync_status: Long, updated_at: Long, uid: String) {
    // Notifies only the table; sync_queue is not passed.
    write(arrayOf(table), "UPDATE $table SET sync_status = ?, updated_at = ? WHERE uid = ?", 3) {
      bindLong(0, sync_status)
      bindLong(1, updated_at)
      bindString(2, uid)
    }
  }

  /**
   * Drops, without queueing a DELETE, the rows of table that hold the unique value described by
   * condition under a uid other than uid.
   */
  private fun dropLocalDuplicate(
    table: String,
    condition: String,
    uid: String,
    bindValue: SqlPreparedStatement.() -> Unit,
  ) {
    // Counts placeholders so uid lands right after them: "item_code = ? AND product_type = ?" has
    // 2, so uid is bound at index 2 of a 3-parameter statement.
    val valueCount = condition.count { it == '?' }
    // The mark must come first: it sets sync_status 2 on the rows the DELETE below then removes.
    write(arrayOf(table), "UPDATE $table SET sync_status = 2 WHERE $condition AND uid != ?", valueCount + 1) {
      bindValue()
      bindString(valueCount, uid)
    }
    write(arrayOf(table), "DELETE FROM $table WHERE $condition AND uid != ?", valueCount + 1) {
      bindValue()
      bindString(valueCount, uid)
    }
  }

  /**
   * orderBy is interpolated into the SQL, so only the fixed strings above are passed; each
   * ordering gives different SQL text and so its own identifier.
   */
  private fun <T : Any> managedItems(
    query: String,
    limit: Int,
    orderBy: String,
    mapper: (SqlCursor) -> T,
  ): Query<T> = createQuery(
      arrayOf("mst_item"), """
      |SELECT uid, item_code, item_name, item_sell_price, item_buy_price, item_stock, stock_enable, unit
      |FROM mst_item
      |WHERE product_type = 1
      |  AND (? = '' OR item_code LIKE '%' || ? || '%' OR item_name LIKE '%' || ? || '%')
      |ORDER BY $orderBy
      |LIMIT ?
      """.trimMargin(), 4, {
        // The same query text feeds the emptiness check and both LIKE tests.
        bindString(0, query)
        bindString(1, query)
        bindString(2, query)
        bindLong(3, limit.toLong())
      }, mapper,
  )

  /**
   * Fixed indexes 0 to 14 in the column order of the item statements; callers bind their remaining
   * values from index 15.
   */
  private fun SqlPreparedStatement.bindItemColumns(
    item_code: String?,
    item_name: String?,
    item_buy_price: Double?,
    item_sell_price: Double?,
    item_stock: Double?,
    stock_enable: Long?,
    product_type: Long?,
    status: Long?,
    unit: String?,
    discount: Double?,
    discount_type: Long?,
    packet_buy_price: Double?,
    packet_buy_quantity: Double?,
    packet_sell_price: Double?,
    packet_sell_quantity: Double?,
  ) {
    bindString(0, item_code)
    bindString(1, item_name)
    bindDouble(2, item_buy_price)
    bindDouble(3, item_sell_price)
    bindDouble(4, item_stock)
    bindLong(5, stock_enable)
    bindLong(6, product_type)
    bindLong(7, status)
    bindString(8, unit)
    bindDouble(9, discount)
    bindLong(10, discount_type)
    bindDouble(11, packet_buy_price)
    bindDouble(12, packet_buy_quantity)
    bindDouble(13, packet_sell_price)
    bindDouble(14, packet_sell_quantity)
  }

  /**
   * first offsets all sixteen indexes: with first 0 cashier_name lands at 15, with first 1 (after
   * an explicit _id) at 16.
   */
  private fun SqlPreparedStatement.bindTrnPayColumns(
    first: Int,
    date_insert: String?,
    total_price: Double?,
    pay: Double?,
    change: Double?,
    customer_name: String?,
    customer_email: String?,
    customer_phone: String?,
    payment_method: String?,
    sub_total: Double?,
    discount_total_percent: Double?,
    discount_total_nominal: Double?,
    tax_name: String?,
    tax_percent: Double?,
    tax_nominal: Double?,
    cashier_id: Long?,
    cashier_name: String?,
  ) {
    bindString(first, date_insert)
    bindDouble(first + 1, total_price)
    bindDouble(first + 2, pay)
    bindDouble(first + 3, change)
    bindString(first + 4, customer_name)
    bindString(first + 5, customer_email)
    bindString(first + 6, customer_phone)
    bindString(first + 7, payment_method)
    bindDouble(first + 8, sub_total)
    bindDouble(first + 9, discount_total_percent)
    bindDouble(first + 10, discount_total_nominal)
    bindString(first + 11, tax_name)
    bindDouble(first + 12, tax_percent)
    bindDouble(first + 13, tax_nominal)
    bindLong(first + 14, cashier_id)
    bindString(first + 15, cashier_name)
  }

  /**
   * Both bounds are yyyy-MM-dd and inclusive on the day part of the date; an empty bound is no
   * bound.
   */
  private fun dateRange(column: String): String =
      "(? = '' OR substr($column, 1, 10) >= ?) AND (? = '' OR substr($column, 1, 10) <= ?)"

  /**
   * Order matches the four placeholders of dateRange: start for the emptiness check and the lower
   * bound, end for the same pair; an empty start leaves the lower side open.
   */
  private fun SqlPreparedStatement.bindRange(startDate: String, endDate: String) {
    bindString(0, startDate)
    bindString(1, startDate)
    bindString(2, endDate)
    bindString(3, endDate)
  }

  /**
   * Example: "a, b" becomes "a = excluded.a, b = excluded.b"; each name is trimmed after splitting
   * on commas.
   */
  private fun excludedSet(columns: String): String =
      columns.split(",").map { it.trim() }.joinToString(", ") { "$it = excluded.$it" }

  private companion object {
    /**
     * The same fifteen columns bindItemColumns binds, without sync_status and updated_at, which
     * the sync upsert appends itself.
     */
    const val ITEM_UPDATE_COLUMNS: String = "item_code = excluded.item_code, " +
        "item_name = excluded.item_name, item_buy_price = excluded.item_buy_price, " +
        "item_sell_price = excluded.item_sell_price, item_stock = excluded.item_stock, " +
        "stock_enable = excluded.stock_enable, product_type = excluded.product_type, " +
        "status = excluded.status, unit = excluded.unit, discount = excluded.discount, " +
        "discount_type = excluded.discount_type, packet_buy_price = excluded.packet_buy_price, " +
        "packet_buy_quantity = excluded.packet_buy_quantity, " +
        "packet_sell_price = excluded.packet_sell_price, " +
        "packet_sell_quantity = excluded.packet_sell_quantity"
    /**
     * Order must match bindTrnPayColumns and the header mappers' indexes, since both rely on
     * position.
     */
    const val TRN_PAY_COLUMNS: String = "date_insert, total_price, pay, change, customer_name, " +
        "customer_email, customer_phone, payment_method, sub_total, discount_total_percent, " +
        "discount_total_nominal, tax_name, tax_percent, tax_nominal, cashier_id, cashier_name"
    /**
     * Order must match the binds in upsertTrnSell and the mappers' indexes.
     */
    const val TRN_SELL_COLUMNS: String = "pay_id, item_uid, item_code, item_name, sell_price, " +
        "quantity, unit, total_price, start_stock, end_stock, product_type, id_recv, buy_price_mst, " +
        "discount, discount_type"
    /**
     * Order must match the binds in upsertTrnBuy and the mappers' indexes.
     */
    const val TRN_BUY_COLUMNS: String = "pay_id, item_uid, item_code, item_name, buy_price, " +
        "quantity, unit, total_price, start_stock, end_stock, sell_id"

    /**
     * A table missing here is never picked for push, even when its changes are queued.
     */
    val SYNCED_TABLES: List<String> = listOf(
        "mst_customer", "mst_item", "mst_item_multi_price", "mst_wholesale_price",
        "mst_money_nominal", "mst_payment_method", "trn_pay", "trn_sell", "trn_buy_pay", "trn_buy",
    )
    /**
     * Each array pairs a table with sync_queue, so writes through these notify both.
     */
    val SYNCED_PAYMENT_METHOD: Array<String> = arrayOf("mst_payment_method", "sync_queue")
    val SYNCED_MONEY_NOMINAL: Array<String> = arrayOf("mst_money_nominal", "sync_queue")
    val SYNCED_CUSTOMER: Array<String> = arrayOf("mst_customer", "sync_queue")
    val SYNCED_ITEM: Array<String> = arrayOf("mst_item", "sync_queue")
    val SYNCED_WHOLESALE_PRICE: Array<String> = arrayOf("mst_wholesale_price", "sync_queue")
    val SYNCED_MULTI_PRICE: Array<String> = arrayOf("mst_item_multi_price", "sync_queue")
    val SYNCED_TRN_PAY: Array<String> = arrayOf("trn_pay", "sync_queue")
    val SYNCED_TRN_SELL: Array<String> = arrayOf("trn_sell", "sync_queue")
    val SYNCED_TRN_BUY_PAY: Array<String> = arrayOf("trn_buy_pay", "sync_queue")
    val SYNCED_TRN_BUY: Array<String> = arrayOf("trn_buy", "sync_queue")

    /** Sale and purchase lines that name an item, for the stock recap, in [STOCK_LINE_ORDER]. */
    private const val STOCK_LINES: String = """lines AS (
        |  SELECT s.item_uid AS item_uid, COALESCE(p.date_insert, '') AS line_date, 0 AS kind,
        |    s.pay_id AS pay_id, s._id AS line_id, s.start_stock AS start_stock, s.end_stock AS end_stock
        |  FROM trn_sell s LEFT JOIN trn_pay p ON p._id = s.pay_id
        |  WHERE s.item_uid IS NOT NULL
        |  UNION ALL
        |  SELECT b.item_uid, COALESCE(bp.date_insert, ''), 1, b.pay_id, b._id, b.start_stock, b.end_stock
        |  FROM trn_buy b LEFT JOIN trn_buy_pay bp ON bp._id = b.pay_id
        |  WHERE b.item_uid IS NOT NULL
        |)"""

    /**
     * Sorts by header date, then sales before purchases on the same date (kind 0 before 1), then
     * header and line id; a line whose header is missing gets an empty date and sorts before all
     * dated lines.
     */
    private const val STOCK_LINE_ORDER: String = "f.line_date, f.kind, f.pay_id, f.line_id"
  }
}

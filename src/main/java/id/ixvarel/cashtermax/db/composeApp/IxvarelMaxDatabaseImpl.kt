/*
 * Defines a SQLDelight database for SQLite. The implementation class wraps one SqlDriver, inherits
 * transaction support from TransacterImpl, and builds one queries object on that same driver. Its
 * nested Schema object reports version 1. Its create method first makes the metadata, master,
 * transaction and sync queue tables, then their indexes, so each index's table already exists. Two
 * extensions on KClass<IxvarelMaxDatabase> return that Schema and new instances, so callers never
 * name the internal class.
 */
package id.ixvarel.cashtermax.db.composeApp

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import id.ixvarel.cashtermax.db.IxvarelMaxDatabase
import id.ixvarel.cashtermax.db.IxvarelMaxDatabaseQueries
import kotlin.reflect.KClass

/**
 * The driver is the only constructor input. It goes both to TransacterImpl and to the queries
 * object, so both work against the same connection source.
 */
internal class IxvarelMaxDatabaseImpl(
  driver: SqlDriver,
) : TransacterImpl(driver), IxvarelMaxDatabase {
  /**
   * Built once per database instance, so repeated reads of this property return the same queries
   * object.
   */
  public override val ixvarelMaxDatabaseQueries: IxvarelMaxDatabaseQueries =
      IxvarelMaxDatabaseQueries(driver)

  /**
   * Schema is a Kotlin object, so every caller, including the schema extension below, shares one
   * instance.
   */
  public object Schema : SqlSchema<QueryResult.Value<Unit>> {
    public override val version: Long
      get() = 1

    // Each statement runs with a null identifier and zero bound parameters. No statement uses IF
    // NOT EXISTS, so calling create on a database that already holds these tables fails at the
    // first CREATE TABLE.
    public override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
      // Because key is the primary key, inserting a second row with an existing key fails instead
      // of adding a duplicate.
      driver.execute(null, """
          |CREATE TABLE app_metadata (
          |    key TEXT NOT NULL PRIMARY KEY,
          |    value TEXT NOT NULL
          |)
          """.trimMargin(), 0)
      // The master and transaction tables share a pattern: a local autoincrement _id, sync_status
      // and updated_at defaulting to 0, and a required unique uid. An insert without a uid, or
      // with one already present, is rejected.
      driver.execute(null, """
          |CREATE TABLE mst_payment_method (
          |    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
          |    payment_method TEXT,
          |    sync_status INTEGER NOT NULL DEFAULT 0,
          |    updated_at INTEGER NOT NULL DEFAULT 0,
          |    uid TEXT NOT NULL UNIQUE
          |)
          """.trimMargin(), 0)
      // money_nominal is nullable, and the unique index below treats NULLs as distinct in SQLite.
      // Two rows with NULL are accepted, but a second row with the same number is rejected.
      driver.execute(null, """
          |CREATE TABLE mst_money_nominal (
          |    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
          |    money_nominal INTEGER,
          |    sync_status INTEGER NOT NULL DEFAULT 0,
          |    updated_at INTEGER NOT NULL DEFAULT 0,
          |    uid TEXT NOT NULL UNIQUE
          |)
          """.trimMargin(), 0)
      driver.execute(null, """
          |CREATE TABLE mst_customer (
          |    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
          |    customer_email TEXT,
          |    customer_phone TEXT,
          |    customer_name TEXT,
          |    date_insert TEXT,
          |    sync_status INTEGER NOT NULL DEFAULT 0,
          |    updated_at INTEGER NOT NULL DEFAULT 0,
          |    uid TEXT NOT NULL UNIQUE
          |)
          """.trimMargin(), 0)
      // An item is referenced both by item_id and by item_uid. No foreign key is declared, so the
      // database does not check that either matches a mst_item row.
      driver.execute(null, """
          |CREATE TABLE mst_item_multi_price (
          |    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
          |    item_id INTEGER,
          |    item_uid TEXT,
          |    item_sell_price REAL,
          |    price_description TEXT,
          |    sync_status INTEGER NOT NULL DEFAULT 0,
          |    updated_at INTEGER NOT NULL DEFAULT 0,
          |    uid TEXT NOT NULL UNIQUE
          |)
          """.trimMargin(), 0)
      driver.execute(null, """
          |CREATE TABLE mst_wholesale_price (
          |    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
          |    item_id INTEGER,
          |    item_uid TEXT,
          |    minimum_quantity REAL,
          |    item_sell_price REAL,
          |    sync_status INTEGER NOT NULL DEFAULT 0,
          |    updated_at INTEGER NOT NULL DEFAULT 0,
          |    uid TEXT NOT NULL UNIQUE
          |)
          """.trimMargin(), 0)
      // COLLATE NOCASE makes the unique index on (item_code, product_type) compare codes
      // case-insensitively. For example, "ab1" and "AB1" both with product_type 1 conflict.
      // product_type, status and discount_type become 1 when an insert omits them.
      driver.execute(null, """
          |CREATE TABLE mst_item (
          |    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
          |    item_code TEXT COLLATE NOCASE,
          |    item_name TEXT,
          |    item_buy_price REAL,
          |    item_sell_price REAL,
          |    item_stock REAL,
          |    stock_enable INTEGER,
          |    product_type INTEGER DEFAULT 1,
          |    status INTEGER DEFAULT 1,
          |    unit TEXT,
          |    discount REAL,
          |    discount_type INTEGER DEFAULT 1,
          |    packet_buy_price REAL,
          |    packet_buy_quantity REAL,
          |    packet_sell_price REAL,
          |    packet_sell_quantity REAL,
          |    sync_status INTEGER NOT NULL DEFAULT 0,
          |    updated_at INTEGER NOT NULL DEFAULT 0,
          |    uid TEXT NOT NULL UNIQUE
          |)
          """.trimMargin(), 0)
      driver.execute(null, """
          |CREATE TABLE mst_cashier (
          |    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
          |    cashier_name TEXT,
          |    cashier_pin TEXT,
          |    last_login TEXT,
          |    last_logout TEXT,
          |    is_active INTEGER,
          |    sync_status INTEGER NOT NULL DEFAULT 0,
          |    updated_at INTEGER NOT NULL DEFAULT 0,
          |    uid TEXT NOT NULL UNIQUE
          |)
          """.trimMargin(), 0)
      // Customer, payment method and cashier details are stored as copied text columns rather than
      // references, so later edits to the master rows do not change a saved payment.
      driver.execute(null, """
          |CREATE TABLE trn_pay (
          |    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
          |    date_insert TEXT,
          |    total_price REAL,
          |    pay REAL,
          |    change REAL,
          |    customer_name TEXT,
          |    customer_email TEXT,
          |    customer_phone TEXT,
          |    payment_method TEXT,
          |    sub_total REAL,
          |    discount_total_percent REAL,
          |    discount_total_nominal REAL,
          |    tax_name TEXT,
          |    tax_percent REAL,
          |    tax_nominal REAL,
          |    cashier_id INTEGER,
          |    cashier_name TEXT,
          |    sync_status INTEGER NOT NULL DEFAULT 0,
          |    updated_at INTEGER NOT NULL DEFAULT 0,
          |    uid TEXT NOT NULL UNIQUE
          |)
          """.trimMargin(), 0)
      // Each sale line copies the item code, name, price and unit, and records start_stock and
      // end_stock around the sale. pay_id is indexed below for lookups by payment.
      driver.execute(null, """
          |CREATE TABLE trn_sell (
          |    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
          |    pay_id INTEGER,
          |    item_uid TEXT,
          |    item_code TEXT,
          |    item_name TEXT,
          |    sell_price REAL,
          |    quantity REAL,
          |    unit TEXT,
          |    total_price REAL,
          |    start_stock REAL,
          |    end_stock REAL,
          |    product_type INTEGER,
          |    id_recv INTEGER,
          |    buy_price_mst REAL,
          |    discount REAL,
          |    discount_type INTEGER DEFAULT 1,
          |    sync_status INTEGER NOT NULL DEFAULT 0,
          |    updated_at INTEGER NOT NULL DEFAULT 0,
          |    uid TEXT NOT NULL UNIQUE
          |)
          """.trimMargin(), 0)
      driver.execute(null, """
          |CREATE TABLE trn_buy_pay (
          |    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
          |    date_insert TEXT,
          |    total_price REAL,
          |    sync_status INTEGER NOT NULL DEFAULT 0,
          |    updated_at INTEGER NOT NULL DEFAULT 0,
          |    uid TEXT NOT NULL UNIQUE
          |)
          """.trimMargin(), 0)
      // sell_id is indexed below, next to pay_id, so rows can be looked up by either column.
      driver.execute(null, """
          |CREATE TABLE trn_buy (
          |    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
          |    pay_id INTEGER,
          |    item_uid TEXT,
          |    item_code TEXT,
          |    item_name TEXT,
          |    buy_price REAL,
          |    quantity REAL,
          |    unit TEXT,
          |    total_price REAL,
          |    start_stock REAL,
          |    end_stock REAL,
          |    sell_id INTEGER,
          |    sync_status INTEGER NOT NULL DEFAULT 0,
          |    updated_at INTEGER NOT NULL DEFAULT 0,
          |    uid TEXT NOT NULL UNIQUE
          |)
          """.trimMargin(), 0)
      // uid is not unique on its own here; uniqueness comes from the (table_name, uid) index
      // below. retry_count starts at 0, and last_error may stay NULL.
      driver.execute(null, """
          |CREATE TABLE sync_queue (
          |    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
          |    table_name TEXT NOT NULL,
          |    uid TEXT NOT NULL,
          |    operation TEXT NOT NULL,
          |    updated_at INTEGER NOT NULL DEFAULT 0,
          |    sync_status INTEGER NOT NULL DEFAULT 0,
          |    retry_count INTEGER NOT NULL DEFAULT 0,
          |    last_error TEXT
          |)
          """.trimMargin(), 0)
      driver.execute(null, "CREATE UNIQUE INDEX unique_mst_payment_method ON mst_payment_method (payment_method)", 0)
      driver.execute(null, "CREATE UNIQUE INDEX unique_mst_money_nominal ON mst_money_nominal (money_nominal)", 0)
      driver.execute(null, "CREATE UNIQUE INDEX unique_mst_customer_uid ON mst_customer (uid)", 0)
      driver.execute(null, "CREATE UNIQUE INDEX unique_mst_item_multi_price_uid ON mst_item_multi_price (uid)", 0)
      // Non-unique, so one item_uid may have many multi-price rows.
      driver.execute(null, "CREATE INDEX ix_mst_item_multi_price_item_uid ON mst_item_multi_price (item_uid)", 0)
      driver.execute(null, "CREATE UNIQUE INDEX unique_mst_wholesale_price_uid ON mst_wholesale_price (uid)", 0)
      // Non-unique, so one item can have several wholesale tiers, each with its own
      // minimum_quantity.
      driver.execute(null, "CREATE INDEX ix_mst_wholesale_price_item_uid ON mst_wholesale_price (item_uid)", 0)
      driver.execute(null, "CREATE UNIQUE INDEX unique_mst_item ON mst_item (item_code, product_type)", 0)
      // Allows at most one queue row for a given uid within one table_name. Inserting the same
      // pair again conflicts instead of adding a second entry.
      driver.execute(null, "CREATE UNIQUE INDEX unique_sync_queue_table_uid ON sync_queue (table_name, uid)", 0)
      // Column order lets a query filter on sync_status and read rows in updated_at order from the
      // same index.
      driver.execute(null, "CREATE INDEX ix_sync_queue_status_updated ON sync_queue (sync_status, updated_at)", 0)
      driver.execute(null, "CREATE INDEX ix_trn_sell_pay_id ON trn_sell (pay_id)", 0)
      driver.execute(null, "CREATE UNIQUE INDEX unique_trn_buy_pay_uid ON trn_buy_pay (uid)", 0)
      driver.execute(null, "CREATE UNIQUE INDEX unique_trn_buy_uid ON trn_buy (uid)", 0)
      // Together with the trn_sell index on pay_id, this lets purchase lines be fetched by their
      // payment without a full table scan.
      driver.execute(null, "CREATE INDEX ix_trn_buy_pay_id ON trn_buy (pay_id)", 0)
      driver.execute(null, "CREATE INDEX ix_trn_buy_sell_id ON trn_buy (sell_id)", 0)
      return QueryResult.Unit
    }

    // Returns QueryResult.Unit without running any SQL, so oldVersion, newVersion and the
    // callbacks have no effect here.
    public override fun migrate(
      driver: SqlDriver,
      oldVersion: Long,
      newVersion: Long,
      vararg callbacks: AfterVersion,
    ): QueryResult.Value<Unit> = QueryResult.Unit
  }
}

/**
 * Lets callers write IxvarelMaxDatabase::class.schema to reach Schema.
 */
public val KClass<IxvarelMaxDatabase>.schema: SqlSchema<QueryResult.Value<Unit>>
  get() = IxvarelMaxDatabaseImpl.Schema

/**
 * Lets callers write IxvarelMaxDatabase::class.newInstance(driver).
 */
public fun KClass<IxvarelMaxDatabase>.newInstance(driver: SqlDriver): IxvarelMaxDatabase =
    IxvarelMaxDatabaseImpl(driver)

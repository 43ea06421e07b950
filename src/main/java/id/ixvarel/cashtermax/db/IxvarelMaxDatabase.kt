/*
 * Declares the account database type and its two entry points: Schema, which the driver uses to
 * create the tables, and invoke, which builds an instance over a driver so callers can write
 * IxvarelMaxDatabase(driver). Both delegate to generated extensions on the class.
 */
package id.ixvarel.cashtermax.db

import app.cash.sqldelight.Transacter
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import id.ixvarel.cashtermax.db.composeApp.newInstance
import id.ixvarel.cashtermax.db.composeApp.schema

/**
 * The account database: transactions come from Transacter, every statement from
 * ixvarelMaxDatabaseQueries.
 */
public interface IxvarelMaxDatabase : Transacter {
  public val ixvarelMaxDatabaseQueries: IxvarelMaxDatabaseQueries

  public companion object {
    public val Schema: SqlSchema<QueryResult.Value<Unit>>
      get() = IxvarelMaxDatabase::class.schema

    public operator fun invoke(driver: SqlDriver): IxvarelMaxDatabase =
        IxvarelMaxDatabase::class.newInstance(driver)
  }
}

/*
 * Supplies the JVM implementation; each call to createSessionDatabaseHolder builds a new
 * JvmSessionDatabaseHolder.
 */
package id.ixvarel.cashtermax.db

internal fun createSessionDatabaseHolder(): SessionDatabaseHolder = JvmSessionDatabaseHolder()

/*
 * Builds a new JvmPurchaseRepository on each call, backed by the given SessionDatabaseHolder.
 */
package id.ixvarel.cashtermax.sales

import id.ixvarel.cashtermax.db.SessionDatabaseHolder

fun createPurchaseRepository(sessionDatabaseHolder: SessionDatabaseHolder): PurchaseRepository {
    return JvmPurchaseRepository(sessionDatabaseHolder)
}

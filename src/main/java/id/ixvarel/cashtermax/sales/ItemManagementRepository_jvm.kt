/*
 * Builds the repository on a SessionDatabaseHolder and turns nullable database columns into
 * ManagedItem values.
 */
package id.ixvarel.cashtermax.sales

import id.ixvarel.cashtermax.db.SessionDatabaseHolder

/**
 * A missing sellPrice becomes 0.0, and stockEnabled is true only for exactly 1L, so null, 0 and 2
 * all read as false; buyPrice and stock stay null.
 */
internal fun managedItemFromRow(
    uid: String,
    itemCode: String?,
    itemName: String?,
    sellPrice: Double?,
    buyPrice: Double?,
    stock: Double?,
    stockEnabled: Long?,
    unit: String?,
): ManagedItem {
    return ManagedItem(
        uid = uid,
        itemCode = itemCode,
        itemName = itemName,
        sellPrice = sellPrice ?: 0.0,
        buyPrice = buyPrice,
        stock = stock,
        stockEnabled = stockEnabled == 1L,
        unit = unit,
    )
}

fun createItemManagementRepository(
    sessionDatabaseHolder: SessionDatabaseHolder,
): ItemManagementRepository {
    return JvmItemManagementRepository(sessionDatabaseHolder)
}

/*
 * Counts and newSinceUpdatedAt default to zero, and message must always be given.
 */
package id.ixvarel.cashtermax.sync

data class ItemSyncResult(
    val syncedCount: Int = 0,
    val skippedCount: Int = 0,
    val newSinceUpdatedAt: Long = 0L,
    val message: String
)

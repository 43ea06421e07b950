/*
 * Holds a resume timestamp plus a cursor of timestamp, table name and uid, all defaulting to zero
 * or null.
 */
package id.ixvarel.cashtermax.sync

internal data class SnapshotBootstrapState(
    val resumeSinceUpdatedAt: Long = 0L,
    val cursorUpdatedAt: Long = 0L,
    val cursorTableName: String? = null,
    val cursorUid: String? = null,
)

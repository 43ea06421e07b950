package id.ixvarel.cashtermax.sync

/**
 * Outcome of one sync: applied and skipped counts, last cursor, and message.
 */
data class ItemSyncResult(
    val appliedCount: Int,
    val skippedCount: Int,
    val lastCursor: Long,
    val message: String
)

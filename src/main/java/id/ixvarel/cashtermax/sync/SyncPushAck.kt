/*
 * Groups the counts for one sync push, accepted and skipped by reason, with nullable processed
 * count and server time.
 */
package id.ixvarel.cashtermax.sync

data class SyncPushAck(
    val requestedCount: Int,
    val processedCount: Int?,
    val consumedCount: Int,
    val acceptedCount: Int,
    val skippedInvalidCount: Int,
    val skippedConflictCount: Int,
    val skippedDuplicateDeleteCount: Int,
    val serverTime: Long?,
)

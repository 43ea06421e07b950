package id.ixvarel.cashtermax.sync

import kotlin.comparisons.compareValues

internal class PendingPushThenByComparator(
    private val primaryComparator: Comparator<PendingPushQueueEvent>,
    private val repository: JvmItemSyncRepository
) : Comparator<PendingPushQueueEvent> {
    /**
     * Ties under primaryComparator are broken by each payload's table sync priority, with the lower value
     * sorting first.
     */
    override fun compare(a: PendingPushQueueEvent, b: PendingPushQueueEvent): Int {
        val previous = primaryComparator.compare(a, b)
        return if (previous != 0) {
            previous
        } else {
            compareValues(
                repository.tableSyncPriority(a.payload.tableName),
                repository.tableSyncPriority(b.payload.tableName)
            )
        }
    }
}

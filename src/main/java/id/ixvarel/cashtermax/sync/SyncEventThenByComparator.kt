/*
 * Orders payloads by a primary comparator and, on ties only, by the repository's normalized
 * updatedAt.
 */
package id.ixvarel.cashtermax.sync

import kotlin.comparisons.compareValues

internal class SyncEventThenByComparator(
    private val primaryComparator: Comparator<SyncEventPayload>,
    private val repository: JvmItemSyncRepository
) : Comparator<SyncEventPayload> {
    /**
     * Ties under primaryComparator fall back to normalized updatedAt, with the smaller value sorting
     * first.
     */
    override fun compare(a: SyncEventPayload, b: SyncEventPayload): Int {
        val previous = primaryComparator.compare(a, b)
        return if (previous != 0) {
            previous
        } else {
            // For example, if the primary comparator returns 0 and the normalized values are 100
            // and 200, the result is negative and a sorts first.
            compareValues(
                repository.normalizeUpdatedAt(a.updatedAt),
                repository.normalizeUpdatedAt(b.updatedAt)
            )
        }
    }
}

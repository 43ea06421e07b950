/*
 * Pairs a sync event payload with its queue id and retry count.
 */
package id.ixvarel.cashtermax.sync

internal data class PendingPushQueueEvent(
    val queueId: Long,
    val retryCount: Int,
    val payload: SyncEventPayload,
)

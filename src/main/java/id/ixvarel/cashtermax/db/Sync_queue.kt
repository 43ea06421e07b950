/*
 * Immutable row describing a queued operation on a table record, with its sync status and retry
 * state.
 */
package id.ixvarel.cashtermax.db

data class Sync_queue(
    val _id: Long,
    val table_name: String,
    val uid: String,
    val operation: String,
    val updated_at: Long,
    val sync_status: Long,
    val retry_count: Long,
    val last_error: String?
)

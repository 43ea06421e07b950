/*
 * Holds one pending sync-queue entry; only last_error may be null.
 */
package id.ixvarel.cashtermax.db

data class SelectPendingSyncQueueForMasterData(
  val _id: Long,
  val table_name: String,
  val uid: String,
  val operation: String,
  val updated_at: Long,
  val retry_count: Long,
  val last_error: String?,
)

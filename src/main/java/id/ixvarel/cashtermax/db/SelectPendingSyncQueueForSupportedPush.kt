/*
 * Has the same fields as SelectPendingSyncQueueForMasterData; only last_error is nullable.
 */
package id.ixvarel.cashtermax.db

data class SelectPendingSyncQueueForSupportedPush(
  val _id: Long,
  val table_name: String,
  val uid: String,
  val operation: String,
  val updated_at: Long,
  val retry_count: Long,
  val last_error: String?,
)

/*
 * Holds one buy entry row of a range report query; every column is nullable except buy_row_id and
 * buy_uid.
 */
package id.ixvarel.cashtermax.db

data class SelectReportBuyEntriesInRange (
  val date_insert: String?,
  val buy_row_id: Long,
  val buy_uid: String,
  val pay_id: Long?,
  val item_uid: String?,
  val item_code: String?,
  val item_name: String?,
  val buy_price: Double?,
  val quantity: Double?,
  val unit: String?,
  val total_price: Double?,
  val start_stock: Double?,
  val end_stock: Double?,
  val sell_id: Long?
)

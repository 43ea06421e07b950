/*
 * Holds one buy payment report row; _id and uid are non-null.
 */
package id.ixvarel.cashtermax.db

data class SelectReportBuyPayEntriesInRange (
  val _id: Long,
  val uid: String,
  val date_insert: String?,
  val total_price: Double?
)

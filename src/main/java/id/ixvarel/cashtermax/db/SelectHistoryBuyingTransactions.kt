/*
 * Holds one buying history row; total_price may be null, but total_item never is.
 */
package id.ixvarel.cashtermax.db

data class SelectHistoryBuyingTransactions(
   val buy_pay_row_id: Long,
   val buy_pay_uid: String,
   val date_insert: String?,
   val total_price: Double?,
   val total_item: Long
)

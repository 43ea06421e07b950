/*
 * Holds one selling history row with its payment and customer details; only the two ids and
 * total_item are non-null.
 */
package id.ixvarel.cashtermax.db

data class SelectHistorySellingTransactions(
   val pay_row_id: Long,
   val pay_uid: String,
   val date_insert: String?,
   val total_price: Double?,
   val pay: Double?,
   val change: Double?,
   val customer_name: String?,
   val customer_email: String?,
   val customer_phone: String?,
   val payment_method: String?,
   val total_item: Long
)

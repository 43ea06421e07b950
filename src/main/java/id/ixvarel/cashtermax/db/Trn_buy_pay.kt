/*
 * Immutable row with an optional date and total price, plus required sync_status, updated_at and
 * uid.
 */
package id.ixvarel.cashtermax.db

data class Trn_buy_pay(
    val _id: Long,
    val date_insert: String?,
    val total_price: Double?,
    val sync_status: Long,
    val updated_at: Long,
    val uid: String
)

/*
 * Holds one payment method row, with its sync status, update time and uid.
 */
package id.ixvarel.cashtermax.db

data class Mst_payment_method(
    val _id: Long,
    val payment_method: String?,
    val sync_status: Long,
    val updated_at: Long,
    val uid: String
)

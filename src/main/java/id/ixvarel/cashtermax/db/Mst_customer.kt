/*
 * Holds one customer row: nullable contact and insert-date fields, plus non-null sync status,
 * update time and uid.
 */
package id.ixvarel.cashtermax.db

data class Mst_customer (
    val _id: Long,
    val customer_email: String?,
    val customer_phone: String?,
    val customer_name: String?,
    val date_insert: String?,
    val sync_status: Long,
    val updated_at: Long,
    val uid: String,
)

/*
 * Holds one cashier row: nullable name, PIN, login times and active flag, plus non-null sync
 * fields and uid.
 */
package id.ixvarel.cashtermax.db

data class Mst_cashier (
    val _id: Long,
    val cashier_name: String?,
    val cashier_pin: String?,
    val last_login: String?,
    val last_logout: String?,
    val is_active: Long?,
    val sync_status: Long,
    val updated_at: Long,
    val uid: String,
)

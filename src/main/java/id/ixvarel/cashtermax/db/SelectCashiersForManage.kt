/*
 * Has the same seven fields, with the same names and types, as SelectCashierByUid, but is a
 * separate type.
 */
package id.ixvarel.cashtermax.db

data class SelectCashiersForManage(
    val _id: Long,
    val uid: String,
    val cashier_name: String?,
    val cashier_pin: String?,
    val last_login: String?,
    val last_logout: String?,
    val is_active: Long?
)

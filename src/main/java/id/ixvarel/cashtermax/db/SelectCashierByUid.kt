/*
 * Carries one cashier row, with PIN and login and logout times as nullable strings and is_active
 * as a nullable number.
 */
package id.ixvarel.cashtermax.db

data class SelectCashierByUid(
    val _id: Long,
    val uid: String,
    val cashier_name: String?,
    val cashier_pin: String?,
    val last_login: String?,
    val last_logout: String?,
    val is_active: Long?
)

/*
 * Immutable cashier record; only lastLogin and lastLogout may be null.
 */
package id.ixvarel.cashtermax.sales

data class SaleCashier(
    val id: Long,
    val uid: String,
    val name: String,
    val hasPin: Boolean,
    val isActive: Boolean,
    val lastLogin: String?,
    val lastLogout: String?,
)

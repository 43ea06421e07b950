/*
 * Carries only the id and the nullable name of a cashier.
 */
package id.ixvarel.cashtermax.db

data class SelectActiveCashier(
    val _id: Long,
    val cashier_name: String?
)

/*
 * Immutable holder for a cashier's uid, name and three PIN strings.
 */
package id.ixvarel.cashtermax.sales

data class UpdateCashierInput(
    val uid: String,
    val name: String,
    val newPin: String,
    val pinConfirmation: String,
    val currentPin: String,
)

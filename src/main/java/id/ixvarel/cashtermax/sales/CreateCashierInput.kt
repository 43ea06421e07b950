/*
 * Carries a new cashier's name, PIN and repeated PIN as entered.
 */
package id.ixvarel.cashtermax.sales

data class CreateCashierInput(
    val name: String,
    val pin: String,
    val pinConfirmation: String,
)

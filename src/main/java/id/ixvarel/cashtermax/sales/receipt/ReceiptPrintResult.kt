/*
 * Outcome of a print attempt: a success flag and a message for the user.
 */
package id.ixvarel.cashtermax.sales.receipt

data class ReceiptPrintResult(
    val printed: Boolean,
    val message: String,
)

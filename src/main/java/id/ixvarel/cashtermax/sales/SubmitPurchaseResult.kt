/*
 * Holds a submitted purchase's payment id, line count, total amount and message.
 */
package id.ixvarel.cashtermax.sales

data class SubmitPurchaseResult(
    val payId: Long,
    val lineCount: Int,
    val totalAmount: Double,
    val message: String
)

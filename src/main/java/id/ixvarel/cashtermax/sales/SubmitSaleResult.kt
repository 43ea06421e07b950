/*
 * Reports a submitted sale's id, uid, line count, totals, change, receivable amount, credit flag
 * and message.
 */
package id.ixvarel.cashtermax.sales

data class SubmitSaleResult(
    val payId: Long,
    val payUid: String,
    val lineCount: Int,
    val totalAmount: Double,
    val changeAmount: Double,
    val receivableAmount: Double,
    val isCreditSale: Boolean,
    val message: String
)

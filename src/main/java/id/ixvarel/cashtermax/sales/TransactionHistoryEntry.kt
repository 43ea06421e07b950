/*
 * One transaction row for the history list. It holds the totals, and optional payment, change and
 * customer fields that default to null.
 */
package id.ixvarel.cashtermax.sales

data class TransactionHistoryEntry(
    val id: Long,
    val uid: String?,
    val dateInsert: String?,
    val totalPrice: Double,
    val totalItem: Long,
    val payAmount: Double? = null,
    val changeAmount: Double? = null,
    val customerName: String? = null,
    val customerEmail: String? = null,
    val customerPhone: String? = null,
    val paymentMethod: String? = null,
)

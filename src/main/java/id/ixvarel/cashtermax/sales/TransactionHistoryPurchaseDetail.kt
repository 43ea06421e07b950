/*
 * Pairs a purchase payment's id, uid, date and total with its lines.
 */
package id.ixvarel.cashtermax.sales

data class TransactionHistoryPurchaseDetail(
    val payId: Long,
    val payUid: String?,
    val dateInsert: String?,
    val totalPrice: Double,
    val lines: List<PurchaseLineInput>,
)

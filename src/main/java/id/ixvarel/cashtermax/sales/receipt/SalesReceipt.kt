/*
 * Holds everything one printed sales receipt shows (header details, money totals, tax, store info
 * and item lines) as an immutable value with one derived field.
 */
package id.ixvarel.cashtermax.sales.receipt

import kotlin.math.abs

/**
 * For example, a changeAmount of -2500.0 yields a receivableAmount of 2500.0, while 1000.0 or 0.0
 * yields 0.0; the getter recomputes it on each read.
 */
data class SalesReceipt(
    val payId: Long,
    val payUid: String,
    val transactionDate: String?,
    val printedAt: String?,
    val customerName: String?,
    val customerPhone: String?,
    val customerEmail: String?,
    val paymentMethod: String?,
    val cashierName: String?,
    val subTotal: Double,
    val discountTotalNominal: Double,
    val taxName: String?,
    val taxPercent: Double,
    val taxNominal: Double,
    val totalAmount: Double,
    val payAmount: Double,
    val changeAmount: Double,
    val storeInfo: SalesReceiptStoreInfo,
    val lines: List<SalesReceiptLine>
) {
    // A negative change means the payment fell short; the shortfall is still owed.
    val receivableAmount: Double
        get() = if (changeAmount < 0) abs(changeAmount) else 0.0
}

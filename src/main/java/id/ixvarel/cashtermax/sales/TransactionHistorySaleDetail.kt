/*
 * Carries the figures of one recorded sale as immutable values, with no logic of its own.
 */
package id.ixvarel.cashtermax.sales

/**
 * The text fields and the customer are nullable, while the money figures are non-null Doubles.
 */
data class TransactionHistorySaleDetail(
    val payId: Long,
    val payUid: String?,
    val dateInsert: String?,
    val totalPrice: Double,
    val payAmount: Double,
    val changeAmount: Double,
    val paymentMethod: String?,
    val subTotal: Double,
    val discountTotalPercent: Double,
    val discountTotalNominal: Double,
    val taxName: String?,
    val taxPercent: Double,
    val taxNominal: Double,
    val customer: SaleCustomerInput?,
    val cashierName: String?,
    val lines: List<SaleLineInput>
)

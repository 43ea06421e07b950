/*
 * Carries one payment header row of totals, payment, discount, tax, customer and cashier columns;
 * every field except _id and uid may be null.
 */
package id.ixvarel.cashtermax.db

/**
 * As a data class, two rows are equal only when all seventeen fields match.
 */
data class SelectReportPayHeadersInRange(
    val _id: Long,
    val uid: String,
    val date_insert: String?,
    val total_price: Double?,
    val pay: Double?,
    val change: Double?,
    val customer_name: String?,
    val customer_email: String?,
    val customer_phone: String?,
    val payment_method: String?,
    val sub_total: Double?,
    val discount_total_percent: Double?,
    val discount_total_nominal: Double?,
    val tax_name: String?,
    val tax_percent: Double?,
    val tax_nominal: Double?,
    val cashier_name: String?
)

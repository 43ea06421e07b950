/*
 * Carries one payment record's totals, customer, discount, tax and cashier columns as a data class
 * whose instances compare equal when all field values match.
 */
package id.ixvarel.cashtermax.db

/**
 * Only updated_at is non-null, so callers must handle any other field, such as total_price or pay,
 * being null.
 */
data class SelectTrnPayByUid(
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
    val cashier_id: Long?,
    val cashier_name: String?,
    val updated_at: Long
)

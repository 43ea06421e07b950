/*
 * Carries one payment header record as a data class whose equals, hashCode and copy cover all
 * eighteen fields.
 */
package id.ixvarel.cashtermax.db

/**
 * Unlike SelectTrnPayByUid, it carries non-null _id and uid and has no updated_at; every other
 * field is nullable.
 */
data class SelectTrnPayHeaderById(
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
    val cashier_id: Long?,
    val cashier_name: String?
)

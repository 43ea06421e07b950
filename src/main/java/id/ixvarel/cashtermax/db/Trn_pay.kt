/*
 * Holds one payment record: price totals, amount paid, change, customer contact, payment method,
 * discount and tax figures, cashier, and sync status, update time and uid.
 */
package id.ixvarel.cashtermax.db

/**
 * Only _id, sync_status, updated_at and uid are non-null; data-class equality compares every
 * field, so records differing only in updated_at are unequal.
 */
data class Trn_pay(
    val _id: Long,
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

    val sync_status: Long,
    val updated_at : Long,
    val uid: String
)

/*
 * Holds nullable customer contact fields plus a required updated_at value.
 */
package id.ixvarel.cashtermax.db

data class SelectMstCustomerByUid (
    val customer_email: String?,
    val customer_phone: String?,
    val customer_name: String?,
    val date_insert: String?,
    val updated_at: Long
)

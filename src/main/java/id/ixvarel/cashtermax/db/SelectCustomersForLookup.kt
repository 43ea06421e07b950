/*
 * Holds a customer's uid, which is required, with name, phone and email all nullable.
 */
package id.ixvarel.cashtermax.db

data class SelectCustomersForLookup(
   val uid: String,
   val customer_name: String?,
   val customer_phone: String?,
   val customer_email: String?
)

/*
 * Holds a single nullable payment_method value per row, nothing else.
 */
package id.ixvarel.cashtermax.db

data class SelectPaymentMethods(
  val payment_method: String?,
)

/*
 * Pairs a nullable payment_method value with a non-null updated_at value.
 */
package id.ixvarel.cashtermax.db

data class SelectPaymentMethodByUid(
  val payment_method: String?,
  val updated_at: Long,
)

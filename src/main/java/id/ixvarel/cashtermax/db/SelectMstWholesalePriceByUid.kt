/*
 * Holds one wholesale-price row; every field except updated_at may be null.
 */
package id.ixvarel.cashtermax.db

data class SelectMstWholesalePriceByUid(
  val item_uid: String?,
  val minimum_quantity: Double?,
  val item_sell_price: Double?,
  val updated_at: Long,
)

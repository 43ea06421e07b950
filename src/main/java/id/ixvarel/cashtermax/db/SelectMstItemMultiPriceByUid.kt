/*
 * Holds one item multi-price row; only updated_at is non-null.
 */
package id.ixvarel.cashtermax.db

data class SelectMstItemMultiPriceByUid(
  val item_uid: String?,
  val item_sell_price: Double?,
  val price_description: String?,
  val updated_at: Long,
)

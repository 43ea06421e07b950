/*
 * Holds one receipt line row of item, price, quantity and discount columns, each nullable.
 */
package id.ixvarel.cashtermax.db

data class SelectReceiptLinesByPayId (
  val item_code: String?,
  val item_name: String?,
  val sell_price: Double?,
  val quantity: Double?,
  val unit: String?,
  val total_price: Double?,
  val discount: Double?,
  val discount_type: Long?
)

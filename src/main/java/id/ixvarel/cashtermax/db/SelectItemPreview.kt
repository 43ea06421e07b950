/*
 * Holds an item's code, name, sell price and stock, each of them nullable.
 */
package id.ixvarel.cashtermax.db

data class SelectItemPreview(
   val item_code: String?,
   val item_name: String?,
   val item_sell_price: Double?,
   val item_stock: Double?
)

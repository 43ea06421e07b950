/*
 * Holds one price option of an item: the sell price is required, the description optional.
 */
package id.ixvarel.cashtermax.db

data class SelectItemMultiPricesByItemUid(
   val price_description: String?,
   val item_sell_price: Double
)

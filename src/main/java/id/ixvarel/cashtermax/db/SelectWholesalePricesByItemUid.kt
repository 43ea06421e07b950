/*
 * Pairs a minimum quantity with a sell price, both non-null Doubles.
 */
package id.ixvarel.cashtermax.db

data class SelectWholesalePricesByItemUid(
    val minimum_quantity: Double,
    val item_sell_price: Double,
)

/*
 * Represents one item row as a data class; uid cannot be null, the other seven fields can.
 */
package id.ixvarel.cashtermax.db

data class SelectManagedItemsNewestFirst(
    val uid: String,
    val item_code: String?,
    val item_name: String?,
    val item_sell_price: Double?,
    val item_buy_price: Double?,
    val item_stock: Double?,
    val stock_enable: Long?,
    val unit: String?
)

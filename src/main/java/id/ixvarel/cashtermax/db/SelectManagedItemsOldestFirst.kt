/*
 * Holds one item row: uid is never null, while code, name, prices, stock and unit may be.
 */
package id.ixvarel.cashtermax.db

data class SelectManagedItemsOldestFirst (
    val uid: String,
    val item_code: String?,
    val item_name: String?,
    val item_sell_price: Double?,
    val item_buy_price: Double?,
    val item_stock: Double?,
    val stock_enable: Long?,
    val unit: String?
)

/*
 * Compact item row with nullable code, name, prices, stock, stock flag and unit; only uid is
 * non-null.
 */
package id.ixvarel.cashtermax.db

data class SelectManagedItemsByNameAsc(
    val uid: String,
    val item_code: String?,
    val item_name: String?,
    val item_sell_price: Double?,
    val item_buy_price: Double?,
    val item_stock: Double?,
    val stock_enable: Long?,
    val unit: String?,
)

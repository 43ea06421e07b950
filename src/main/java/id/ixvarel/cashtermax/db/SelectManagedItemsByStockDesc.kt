/*
 * Immutable record of one item's eight fields; uid is required, while each remaining field may be
 * null.
 */
package id.ixvarel.cashtermax.db

data class SelectManagedItemsByStockDesc(
    val uid: String,
    val item_code: String?,
    val item_name: String?,
    val item_sell_price: Double?,
    val item_buy_price: Double?,
    val item_stock: Double?,
    val stock_enable: Long?,
    val unit: String?
)

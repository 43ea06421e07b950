/*
 * Holds one item row with prices, stock, unit, type, discount and status; only uid is non-null,
 * and data-class equality compares every field, not just uid.
 */
package id.ixvarel.cashtermax.db

data class SelectSellableItemByUid(
    val uid: String,
    val item_code: String?,
    val item_name: String?,
    val item_sell_price: Double?,
    val item_buy_price: Double?,
    val item_stock: Double?,
    val stock_enable: Long?,
    val unit: String?,
    val product_type: Long?,
    val discount: Double?,
    val discount_type: Long?,
    val status: Long?
)

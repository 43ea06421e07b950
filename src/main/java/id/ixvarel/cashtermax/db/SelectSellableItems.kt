/*
 * Holds one row of item columns as an immutable data class, with equality and copy built from
 * every field.
 */
package id.ixvarel.cashtermax.db

/**
 * Only uid is non-null; every other column may be null and must be checked before use.
 */
data class SelectSellableItems(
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
    val packet_sell_price: Double?,
    val packet_sell_quantity: Double?
)

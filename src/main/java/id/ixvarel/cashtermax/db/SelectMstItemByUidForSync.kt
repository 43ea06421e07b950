/*
 * Holds one item's full column set, including discount and packet buy and sell pricing.
 */
package id.ixvarel.cashtermax.db

/**
 * Only updated_at is non-null, so callers must handle null in every other field.
 */
data class SelectMstItemByUidForSync (
    val item_code: String?,
    val item_name: String?,
    val item_buy_price: Double?,
    val item_sell_price: Double?,
    val item_stock: Double?,
    val stock_enable: Long?,
    val product_type: Long?,
    val status: Long?,
    val unit: String?,
    val discount: Double?,
    val discount_type: Long?,
    val packet_buy_price: Double?,
    val packet_buy_quantity: Double?,
    val packet_sell_price: Double?,
    val packet_sell_quantity: Double?,
    val updated_at: Long
)

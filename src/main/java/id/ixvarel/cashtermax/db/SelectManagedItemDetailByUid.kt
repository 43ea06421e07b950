/*
 * Immutable item row with codes, prices, stock, unit, discount and packet pricing; every field
 * except uid is nullable, so callers must handle missing values.
 */
package id.ixvarel.cashtermax.db

data class SelectManagedItemDetailByUid(
    val uid: String,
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
)

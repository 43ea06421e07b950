/*
 * Immutable item record whose equals, hashCode and copy come from all its fields; only _id,
 * sync_status, updated_at and uid are non-null, so every other field may be missing.
 */
package id.ixvarel.cashtermax.db

data class Mst_item (
	val _id : Long,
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
    val sync_status: Long,
    val updated_at: Long,
    val uid: String
)

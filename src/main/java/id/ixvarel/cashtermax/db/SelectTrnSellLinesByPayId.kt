/*
 * Holds the same nullable values as SelectTrnSellByUid, adds non-null _id and uid, and drops
 * updated_at; equality compares all seventeen fields.
 */
package id.ixvarel.cashtermax.db

data class SelectTrnSellLinesByPayId(
    val _id: Long,
    val uid: String,
    val pay_id: Long?,
    val item_uid: String?,
    val item_code: String?,
    val item_name: String?,
    val sell_price: Double?,
    val quantity: Double?,
    val unit: String?,
    val total_price: Double?,
    val start_stock: Double?,
    val end_stock: Double?,
    val product_type: Long?,
    val id_recv: Long?,
    val buy_price_mst: Double?,
    val discount: Double?,
    val discount_type: Long?,
)

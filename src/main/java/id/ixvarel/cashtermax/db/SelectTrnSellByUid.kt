/*
 * Holds item, price, stock and discount values in an immutable data class; every field except
 * updated_at is nullable, so callers must handle nulls.
 */
package id.ixvarel.cashtermax.db

data class SelectTrnSellByUid(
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
    val updated_at: Long,
)

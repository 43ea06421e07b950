/*
 * Holds one row of item, price, quantity and stock columns as an immutable data class.
 */
package id.ixvarel.cashtermax.db

/**
 * Only updated_at is non-nullable; every other field, including item_uid, may be null.
 */
data class SelectTrnBuyByUid(
    val pay_id: Long?,
    val item_uid: String?,
    val item_code: String?,
    val item_name: String?,
    val buy_price: Double?,
    val quantity: Double?,
    val unit: String?,
    val total_price: Double?,
    val start_stock: Double?,
    val end_stock: Double?,
    val sell_id: Long?,
    val updated_at: Long,
)

/*
 * Immutable row for one purchase line; every item, price, stock and link field may be null, while
 * sync_status, updated_at and uid are always set.
 */
package id.ixvarel.cashtermax.db

data class Trn_buy(
    val _id: Long,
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
    val sync_status: Long,
    val updated_at: Long,
    val uid: String
)

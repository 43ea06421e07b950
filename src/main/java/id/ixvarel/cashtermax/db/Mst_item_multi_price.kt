/*
 * Immutable price record whose nullable item_id and item_uid have the same types as Mst_item's _id
 * and uid.
 */
package id.ixvarel.cashtermax.db

data class Mst_item_multi_price (
    val _id: Long,
    val item_id: Long?,
    val item_uid: String?,
    val item_sell_price: Double?,
    val price_description: String?,
    val sync_status: Long,
    val updated_at: Long,
    val uid: String
)

/*
 * Holds one wholesale price row that ties an item, by nullable id or uid, to a minimum quantity
 * and sell price.
 */
package id.ixvarel.cashtermax.db

data class Mst_wholesale_price(
    val _id: Long,
    val item_id: Long?,
    val item_uid: String?,
    val minimum_quantity: Double?,
    val item_sell_price: Double?,
    val sync_status: Long,
    val updated_at: Long,
    val uid: String
)

package id.ixvarel.cashtermax.db

/**
 * Immutable record in which only _id, sync_status, updated_at and uid are non-null, so callers
 * must null-check every other field; as a data class, equality compares every field.
 */
data class Trn_sell(
    val _id:Long,
    val pay_id:Long?,
    val item_uid: String?,
    val item_code:String?,
    val item_name:String?,
    val sell_price:Double?,
    val quantity:Double?,
    val unit:String?,
    val total_price:Double?,
    val start_stock:Double?,
    val end_stock: Double?,
    val product_type:Long?,
    val id_recv:Long?,
    val buy_price_mst: Double?,
    val discount: Double?,
    val discount_type: Long?,
    val sync_status: Long,
    val updated_at: Long,
    val uid:String)

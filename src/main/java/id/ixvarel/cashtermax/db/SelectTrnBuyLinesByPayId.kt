/*
 * Holds one item line with buy price, quantity, unit, total, start and end stock, and the pay_id
 * and sell_id links; only _id and uid are non-null.
 */
package id.ixvarel.cashtermax.db

public data class SelectTrnBuyLinesByPayId(
    public val _id: Long,
    public val uid: String,
    public val pay_id: Long?,
    public val item_uid: String?,
    public val item_code: String?,
    public val item_name: String?,
    public val buy_price: Double?,
    public val quantity: Double?,
    public val unit: String?,
    public val total_price: Double?,
    public val start_stock: Double?,
    public val end_stock: Double?,
    public val sell_id: Long?,
)

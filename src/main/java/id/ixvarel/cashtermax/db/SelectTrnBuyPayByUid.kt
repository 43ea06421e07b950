/*
 * Holds nullable date_insert and total_price plus a non-null Long updated_at.
 */
package id.ixvarel.cashtermax.db

public data class SelectTrnBuyPayByUid(
    public val date_insert: String?,
    public val total_price: Double?,
    public val updated_at: Long,
)

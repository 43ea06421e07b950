/*
 * Pairs a non-null _id and uid with nullable date_insert and total_price.
 */
package id.ixvarel.cashtermax.db

public data class SelectTrnBuyPayHeaderById(
    public val _id: Long,
    public val uid: String,
    public val date_insert: String?,
    public val total_price: Double?,
)

/*
 * Immutable record holding one nullable Long amount beside non-null _id, sync_status, updated_at
 * and uid.
 */
package id.ixvarel.cashtermax.db

data class Mst_money_nominal (
    val _id: Long,
    val money_nominal: Long?,
    val sync_status: Long,
    val updated_at: Long,
    val uid: String
)

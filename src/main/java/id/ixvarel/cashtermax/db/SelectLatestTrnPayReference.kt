/*
 * Immutable value pairing a numeric _id with its uid string.
 */
package id.ixvarel.cashtermax.db

data class SelectLatestTrnPayReference(
    val _id: Long,
    val uid: String,
)

/*
 * Holds a nullable uid and a nullable code.
 */
package id.ixvarel.cashtermax.sync

data class ItemRef(
    val uid: String?,
    val code: String?
)

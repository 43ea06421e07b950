/*
 * Holds one managed item's code, name, prices, unit and optional stock, keyed by uid.
 */
package id.ixvarel.cashtermax.sales

data class ManagedItem(
    val uid: String,
    val itemCode: String?,
    val itemName: String?,
    val sellPrice: Double,
    val buyPrice: Double?,
    val stock: Double?,
    val stockEnabled: Boolean,
    val unit: String?,
)

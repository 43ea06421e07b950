/*
 * Describes one purchasable catalog item with its buy price and optional stock.
 */
package id.ixvarel.cashtermax.sales

data class PurchaseCatalogItem(
    val uid: String,
    val itemCode: String?,
    val itemName: String?,
    val buyPrice: Double,
    val stock: Double?,
    val stockEnabled: Boolean,
    val unit: String?
) {
    /**
     * Falls back from a non-blank name to a non-blank code, then to uid.
     */
    fun getDisplayName(): String {
        return itemName?.takeIf { it.isNotBlank() }
            ?: itemCode?.takeIf { it.isNotBlank() }
            ?: uid
    }
}

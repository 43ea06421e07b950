/*
 * Keeps the raw text inputs for one purchase line, and its getters work out the parsed values
 * again on every read.
 */
package id.ixvarel.cashtermax.sales

data class PurchaseCartLine(
    val itemUid: String,
    val itemCode: String?,
    val itemName: String?,
    val buyPriceInput: String,
    val quantityInput: String,
    val unit: String?,
    val stock: Double?,
    val stockEnabled: Boolean
) {
    val buyPrice: Double
        get() = parseInputAmount(buyPriceInput) ?: 0.0
    val quantity: Double
        get() = parseInputAmount(quantityInput) ?: 0.0
    /**
     * If either input parses to null it counts as 0.0, which makes the total 0.0.
     */
    val lineTotal: Double
        get() = buyPrice * quantity
    /**
     * A blank or null name falls back to the item code, then to the uid.
     */
    val displayName: String
        get() = itemName?.takeIf { it.isNotBlank() }
            ?: itemCode?.takeIf { it.isNotBlank() }
            ?: itemUid
}

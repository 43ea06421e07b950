package id.ixvarel.cashtermax.sales

/**
 * Like the multi-price row, both inputs stay unparsed text.
 */
data class EditableWholesalePrice(
    val minimumQuantityInput: String = "",
    val sellPriceInput: String = ""
)

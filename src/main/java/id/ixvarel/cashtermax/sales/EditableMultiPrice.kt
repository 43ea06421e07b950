/*
 * Holds one editable multi-price row; both fields stay unparsed text and default to empty.
 */
package id.ixvarel.cashtermax.sales

data class EditableMultiPrice(
    val description: String = "",
    val sellPriceInput: String = ""
)

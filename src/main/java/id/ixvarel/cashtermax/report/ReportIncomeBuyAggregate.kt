/*
 * Holds one aggregated purchase line and computes its display text and lowercase sort key once, at
 * construction.
 */
package id.ixvarel.cashtermax.report

import java.util.Locale

internal data class ReportIncomeBuyAggregate(
    val itemCode: String,
    val itemName: String,
    val buyPrice: Double,
    val unit: String,
    val quantity: Double,
    val totalPrice: Double
) {
    val displayItem: String = buildString {
        // A blank code shows as "-", and the name is added on a second line only when it is not
        // blank.
        append(itemCode.ifBlank { "-" })
        if (itemName.isNotBlank()) {
            append("\n")
            append(itemName)
        }
    }
    val sortItemKey: String = listOf(itemCode, itemName).joinToString("|").lowercase(Locale.getDefault())
    val displayQuantity: String = buildString {
        append(formatCompactAmount(quantity))
        if (unit.isNotBlank()) {
            append(" ")
            append(unit)
        }
    }
}

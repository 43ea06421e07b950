/*
 * Holds one summarised sell line and works out its display text and sort key once, when it is
 * built.
 */
package id.ixvarel.cashtermax.report

import java.util.Locale

internal data class ReportIncomeSellAggregate(
    val itemCode: String,
    val itemName: String,
    val sellPrice: Double,
    val unit: String,
    val quantity: Double,
    val discount: Double,
    val discountType: Int,
    val totalPrice: Double,
    val discountTotal: Double
) {
    /**
     * A blank item code shows as "-", and a non-blank name follows on its own line.
     */
    val displayItem: String = buildString {
        append(itemCode.ifBlank { "-" })
        if (itemName.isNotBlank()) {
            append("\n")
            append(itemName)
        }
    }
    /**
     * Code and name are joined by "|" and lowercased with the default locale, so ordering ignores
     * case.
     */
    val sortItemKey: String = listOf(itemCode, itemName).joinToString("|").lowercase(Locale.getDefault())
    val displayQuantity: String = buildString {
        append(formatCompactAmount(quantity))
        if (unit.isNotBlank()) {
            append(" ")
            append(unit)
        }
    }
}

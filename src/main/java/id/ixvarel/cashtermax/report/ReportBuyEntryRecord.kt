/*
 * Holds one purchased-item row for reports, parsing its insert date once at construction and
 * offering a case-insensitive search over item code and name.
 */
package id.ixvarel.cashtermax.report

import java.time.LocalDateTime

internal data class ReportBuyEntryRecord(
    val buyRowId: Long,
    val buyUid: String,
    val payId: Long,
    val itemUid: String?,
    val itemCode: String?,
    val itemName: String?,
    val dateInsert: String,
    val buyPrice: Double,
    val quantity: Double,
    val unit: String?,
    val totalPrice: Double,
    val startStock: Double,
    val endStock: Double,
    val sellId: Long?,
) {
    /**
     * Both derived values are set in the initializer, so each copy() parses dateInsert again.
     */
    val dateTime: LocalDateTime = parseReportDateTime(dateInsert)
    val displayDateTime: String = dateTime.format(DATE_TIME_UI_FORMATTER)

    fun matchesQuery(query: String): Boolean {
        if (query.isBlank()) return true
        // A null code or name is searched as empty text, so only the other field can match.
        return (itemCode ?: "").contains(query, ignoreCase = true) ||
            (itemName ?: "").contains(query, ignoreCase = true)
    }
}

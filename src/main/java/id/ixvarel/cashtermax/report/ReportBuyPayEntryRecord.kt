/*
 * Holds one purchase payment total for reports, parsing dateInsert at construction into a
 * timestamp and its calendar date.
 */
package id.ixvarel.cashtermax.report

import java.time.LocalDate
import java.time.LocalDateTime

internal data class ReportBuyPayEntryRecord(
    val rowId: Long,
    val uid: String,
    val dateInsert: String,
    val totalPrice: Double,
) {
    val dateTime: LocalDateTime = parseReportDateTime(dateInsert)
    val date: LocalDate = dateTime.toLocalDate()
}

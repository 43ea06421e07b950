/*
 * Holds one payment header row for reports and derives its display values once, at construction.
 * The insert timestamp is parsed into a date-time, a date and formatted text, and the net subtotal
 * and customer label are computed from the stored fields. Two query methods do case-insensitive
 * text matching, for customer search and for the wider report search.
 */
package id.ixvarel.cashtermax.report

import java.time.LocalDate
import java.time.LocalDateTime
import java.util.Locale

internal data class ReportPayHeaderRecord(
    val rowId: Long,
    val uid: String,
    val dateInsert: String,
    val totalPrice: Double,
    val pay: Double,
    val change: Double,
    val customerName: String?,
    val customerEmail: String?,
    val customerPhone: String?,
    val paymentMethod: String?,
    val subTotal: Double,
    val discountTotalNominal: Double,
    val discountTotalPercent: Double,
    val taxName: String?,
    val taxPercent: Double,
    val taxNominal: Double,
    val cashierName: String?,
) {
    val dateTime: LocalDateTime = parseReportDateTime(dateInsert)
    val date: LocalDate = dateTime.toLocalDate()
    val displayDateTime: String = dateTime.format(DATE_TIME_UI_FORMATTER)
    /**
     * For example, a subTotal of 100000 minus a discountTotalNominal of 10000 gives 90000;
     * discountTotalPercent is not applied here.
     */
    val netSubtotal = subTotal - discountTotalNominal
    /**
     * Takes the first non-blank value of name, then phone, then email. A blank name with a filled
     * phone therefore shows the phone.
     */
    val customerDisplayName: String = customerName?.takeIf { it.isNotBlank() } ?: customerPhone?.takeIf { it.isNotBlank() } ?: customerEmail?.takeIf { it.isNotBlank() } ?: "Umum"
    val customerKey: String = listOf(customerName, customerPhone, customerEmail)
        .joinToString("|") { it.orEmpty().trim().lowercase(Locale.getDefault()) }
        .ifBlank { "umum" }

    fun matchesCustomerQuery(query: String): Boolean {
        // A blank query matches every record.
        if (query.isBlank()) return true
        return listOf(customerName, customerEmail, customerPhone).any { it.orEmpty().contains(query, ignoreCase = true) }
    }

    fun matchesReportQuery(query: String): Boolean {
        // A blank query already returns true through the customer check, so the payment and
        // cashier checks only matter for non-blank queries.
        return matchesCustomerQuery(query) ||
            paymentMethod.orEmpty().contains(query, ignoreCase = true) ||
            cashierName.orEmpty().contains(query, ignoreCase = true)
    }
}

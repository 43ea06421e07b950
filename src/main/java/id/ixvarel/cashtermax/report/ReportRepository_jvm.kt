/*
 * Creates the report repository and supplies the helpers that turn report records into display
 * text. Label builders fall back to fixed text when fields are null, blank or zero.
 * parseReportDateTime returns LocalDateTime.MIN for values it cannot parse, so those rows sort
 * before every real date.
 */
package id.ixvarel.cashtermax.report

import id.ixvarel.cashtermax.db.SessionDatabaseHolder
import id.ixvarel.cashtermax.sales.SALE_DISCOUNT_TYPE_PERCENT
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.util.Locale

internal fun createReportRepository(
    sessionDatabaseHolder: SessionDatabaseHolder
): ReportRepository = JvmReportRepository(sessionDatabaseHolder)

internal fun currency(value: Double): String = "Rp ${formatCurrencyAmount(value)}"

internal fun formatCompactAmount(value: Double): String = formatReportCompactAmount(value)

internal fun formatCurrencyAmount(value: Double): String = formatReportCurrencyAmount(value)

// Sums the quantities whose dates fall within [startDate, endDate], both ends inclusive.
internal fun sumQuantityForRange(
    quantitiesByDate: Map<LocalDate, Double>,
    startDate: LocalDate,
    endDate: LocalDate
): Double = quantitiesByDate
    .filterKeys { it >= startDate && it <= endDate }
    .values
    .sum()

/**
 * Null or blank parts are skipped and the rest are joined with " - ". A code of "A1" with a null
 * name gives "A1", and when both are missing the result is "Barang".
 */
internal fun buildForecastItemLabel(stock: ReportStockItemRecord): String = listOfNotNull(
    stock.itemCode?.takeIf(String::isNotBlank),
    stock.itemName?.takeIf(String::isNotBlank)
)
    .joinToString(" - ")
    .ifBlank { "Barang" }

/**
 * Nulls become empty, and "|" separates code from name before lowercasing, so items order by code,
 * then by name, ignoring case. Code "A1" with name "Gula" gives "a1|gula".
 */
internal fun buildForecastItemSortKey(stock: ReportStockItemRecord): String = listOf(
    stock.itemCode.orEmpty(),
    stock.itemName.orEmpty()
)
    .joinToString("|")
    .lowercase(Locale.getDefault())

/**
 * Zero or negative discounts show "-". The percent type gets a "%" suffix, and any other type is
 * shown as currency.
 */
internal fun formatLineDiscountLabel(discount: Double, discountType: Int): String = if (discount <= 0.0) {
    "-"
} else if (discountType == SALE_DISCOUNT_TYPE_PERCENT) {
    "${formatCompactAmount(discount)}%"
} else {
    currency(discount)
}

internal fun buildTransactionDiscountLabel(header: ReportSellEntryRecord): String {
    // Only a discountTotalPercent above zero yields a label that names the subtotal as its base;
    // otherwise a fixed label is returned.
    val percentLabel = header.discountTotalPercent
        .takeIf { it > 0.0 }
        ?.let { "${formatCompactAmount(it)}% x ${currency(header.subTotal)}" }
    return percentLabel?.let { "Disc $it" } ?: "Diskon transaksi"
}

internal fun buildTaxLabel(header: ReportSellEntryRecord): String {
    val taxName = header.taxName?.takeIf { it.isNotBlank() } ?: "PPN"
    return if (header.taxPercent > 0.0) {
        // The tax applies after the nominal transaction discount, so a subtotal of 100000 with a
        // 10000 discount gives a base of 90000.
        val taxBase = header.subTotal - header.discountTotalNominal
        "$taxName ${formatCompactAmount(header.taxPercent)}% x ${currency(taxBase)}"
    } else {
        taxName
    }
}

internal fun String?.orDash(): String = this?.takeIf(String::isNotBlank) ?: "-"

internal fun String.normalizedSearch(): String = trim()

// Tries each known format in turn; falls back to LocalDateTime.MIN when none matches.
internal fun parseReportDateTime(rawValue: String): LocalDateTime {
    val value = rawValue.trim()
    DATE_TIME_FORMATTERS.forEach { formatter ->
        try {
            // forEach is inline, so this return exits parseReportDateTime with the result of the
            // first formatter that parses the value.
            return LocalDateTime.parse(value, formatter)
        } catch (_: DateTimeParseException) {
        }
    }
    return LocalDateTime.MIN
}

/**
 * The formatters are tried in this order. A value with seconds fails the minutes-only pattern, and
 * only the ISO formatter accepts the "T" separator.
 */
private val DATE_TIME_FORMATTERS = listOf(
    DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"),
    DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"),
    DateTimeFormatter.ISO_LOCAL_DATE_TIME
)

internal val DATE_UI_FORMATTER = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.forLanguageTag("id-ID"))
internal val DATE_TIME_UI_FORMATTER = DateTimeFormatter.ofPattern("dd MMM yyyy HH:mm", Locale.forLanguageTag("id-ID"))
internal val MONTH_UI_FORMATTER = DateTimeFormatter.ofPattern("MMM yyyy", Locale.forLanguageTag("id-ID"))

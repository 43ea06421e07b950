/*
 * Formats amounts with a comma before the decimals: the compact form rounds to cents and drops a
 * zero fraction, and the currency form builds on it by adding dot thousand separators.
 */
package id.ixvarel.cashtermax.report

import kotlin.math.abs
import kotlin.math.roundToLong

fun formatReportCompactAmount(value: Double): String {
    // Rounds the magnitude to whole cents, so 1234.5 becomes 123450.
    val cents = (abs(value) * 100.0).roundToLong()
    // Anything that rounds to zero returns "0", never "-0".
    if (cents == 0L) return "0"
    val sign = if (value < 0.0) "-" else ""
    val whole = cents / 100L
    val fraction = cents % 100L
    return if (fraction == 0L) {
        "$sign$whole"
    } else {
        val fractionText = fraction.toString().padStart(2, '0')
        "$sign$whole,$fractionText"
    }
}

fun formatReportCurrencyAmount(value: Double): String {
    val compact = formatReportCompactAmount(value)
    val parts = compact.split(',')
    val wholePart = parts.firstOrNull().orEmpty()
    val sign = if (wholePart.startsWith("-")) "-" else ""
    val integerPart = wholePart.removePrefix("-")
    // Reversing, chunking by three and reversing back groups digits from the right, so 1234567
    // becomes 1.234.567.
    val groupedInteger = integerPart
        .reversed()
        .chunked(3)
        .joinToString(".")
        .reversed()
        .ifEmpty { "0" }
    val decimalPart = parts.getOrNull(1).orEmpty()
    return if (decimalPart.isBlank()) {
        "$sign$groupedInteger"
    } else {
        "$sign$groupedInteger,$decimalPart"
    }
}

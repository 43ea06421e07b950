package id.ixvarel.cashtermax.report

import kotlinx.datetime.LocalDate

/**
 * Trims whitespace first; any parse failure yields null instead of throwing.
 */
private fun String.toLocalDateOrNull(): LocalDate? {
    return runCatching { LocalDate.parse(trim()) }.getOrNull()
}

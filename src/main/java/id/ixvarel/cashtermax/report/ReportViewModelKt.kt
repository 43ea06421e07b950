package id.ixvarel.cashtermax.report

import kotlinx.datetime.LocalDate

/**
 * Trims whitespace first; any parse failure yields null instead of throwing.
 */
internal fun String.toLocalDateOrNull(): LocalDate? {
    return runCatching { LocalDate.parse(trim()) }.getOrNull()
}

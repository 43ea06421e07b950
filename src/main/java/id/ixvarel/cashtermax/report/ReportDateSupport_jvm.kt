/*
 * Gives today's date in the system default zone as ISO yyyy-MM-dd text.
 */
package id.ixvarel.cashtermax.report

import java.time.LocalDate

internal fun currentReportLocalDateString(): String = LocalDate.now().toString()

/*
 * Sorts LocalDate values descending by passing the arguments to compareValues in reverse order.
 */
package id.ixvarel.cashtermax.report

import java.time.LocalDate
import java.util.Comparator

// Newest date first.
class JvmReportRepositoryBuildDailyContentComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues(b as LocalDate, a as LocalDate)
}

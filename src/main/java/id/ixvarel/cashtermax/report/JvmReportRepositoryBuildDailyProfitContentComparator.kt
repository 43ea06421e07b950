/*
 * Sorts map entries descending by their LocalDate key; entry values play no part in ordering.
 */
package id.ixvarel.cashtermax.report

import java.time.LocalDate
import java.util.Comparator

// Newest date key first.
class JvmReportRepositoryBuildDailyProfitContentComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((b as Map.Entry<*, *>).key as LocalDate, (a as Map.Entry<*, *>).key as LocalDate)
}

/*
 * Sorts YearMonth values in descending order by handing compareValues the second argument first.
 */
package id.ixvarel.cashtermax.report

import java.time.YearMonth
import java.util.Comparator

// Newest month first.
class JvmReportRepositoryBuildMonthlyContentComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues(
        b as YearMonth, a as YearMonth
    )

}

package id.ixvarel.cashtermax.report

import java.util.Comparator

// Descending by remaining credit; rows without a value sort last.
class JvmReportRepositoryBuildCustomerCreditContentComparator<T> : Comparator<T> {
    /**
     * A NaN remaining value sorts first, because Double comparison treats NaN as largest.
     */
    override fun compare(a: T, b: T): Int = compareValues(
        (b as ReportTableRow).numberSortValues["remaining"] ?: Double.NEGATIVE_INFINITY,
        (a as ReportTableRow).numberSortValues["remaining"] ?: Double.NEGATIVE_INFINITY
    )
}

package id.ixvarel.cashtermax.report

import java.util.Comparator

// Descending by total; rows without a total sort last.
class JvmReportRepositoryBuildCustomerContentComparator<T> : Comparator<T> {
    /**
     * Swapping a and b makes the order descending; a non-row argument throws ClassCastException.
     */
    override fun compare(a: T, b: T): Int =
        compareValues(
            (b as ReportTableRow).numberSortValues["total"] ?: Double.NEGATIVE_INFINITY,
            (a as ReportTableRow).numberSortValues["total"] ?: Double.NEGATIVE_INFINITY
        )
}

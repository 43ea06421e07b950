package id.ixvarel.cashtermax.report

import java.util.Comparator

// Descending by revenue; rows without a value sort last.
class JvmReportRepositoryBuildProductContentComparator<T> : Comparator<T> {
    /**
     * A missing revenue sorts after every real revenue, including negative ones.
     */
    override fun compare(a: T, b: T): Int =
        compareValues(
            (b as ReportTableRow).numberSortValues["revenue"] ?: Double.NEGATIVE_INFINITY,
            (a as ReportTableRow).numberSortValues["revenue"] ?: Double.NEGATIVE_INFINITY
        )
}

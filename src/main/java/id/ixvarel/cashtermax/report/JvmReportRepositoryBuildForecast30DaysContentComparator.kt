package id.ixvarel.cashtermax.report

import java.util.Comparator

// Descending by total price; rows without a value count as zero.
class JvmReportRepositoryBuildForecast30DaysContentComparator<T> : Comparator<T> {
    /**
     * A missing total price ties with zero, so it sorts above negative totals.
     */
    override fun compare(a: T, b: T): Int =
        compareValues(
            (b as ReportTableRow).numberSortValues["total_price"] ?: 0.0,
            (a as ReportTableRow).numberSortValues["total_price"] ?: 0.0
        )
}

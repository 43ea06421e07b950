package id.ixvarel.cashtermax.report

import java.util.Comparator

// Descending by profit; rows without a value sort last.
class JvmReportRepositoryBuildCustomerProfitContentComparator<T> : Comparator<T> {
    /**
     * A missing profit sorts after every negative profit, tying only with negative infinity.
     */
    override fun compare(a: T, b: T): Int =
        compareValues(
            (b as ReportTableRow).numberSortValues["profit"] ?: Double.NEGATIVE_INFINITY,
            (a as ReportTableRow).numberSortValues["profit"] ?: Double.NEGATIVE_INFINITY
        )
}

package id.ixvarel.cashtermax.report

import java.util.Comparator

// Descending by quantity; rows without a quantity count as zero.
class JvmReportRepositoryBuildBestSellerContentComparator<T> : Comparator<T> {
    /**
     * b before a gives descending order; a missing quantity ties with a real zero.
     */
    override fun compare(a: T, b: T): Int = compareValues(
        (b as ReportTableRow).numberSortValues["quantity"] ?: 0.0,
        (a as ReportTableRow).numberSortValues["quantity"] ?: 0.0
    )

}

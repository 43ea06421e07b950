package id.ixvarel.cashtermax.report

import java.time.LocalDate
import java.util.Comparator

// Newest date (first element of the Pair key) first.
class JvmReportRepositoryBuildProfitContentComparator<T> : Comparator<T> {
    /**
     * The Pair's second element is ignored, so same-date entries compare as equal.
     */
    override fun compare(a: T, b: T): Int = compareValues(((b as Map.Entry<*, *>).key as Pair<*, *>).first as LocalDate, ((a as Map.Entry<*, *>).key as Pair<*, *>).first as LocalDate)
}

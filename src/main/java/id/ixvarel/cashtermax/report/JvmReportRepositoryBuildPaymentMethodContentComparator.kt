/*
 * Orders Triple-keyed map entries descending by the key's LocalDate first element.
 */
package id.ixvarel.cashtermax.report

import java.time.LocalDate
import java.util.Comparator

// Newest date (first element of the Triple key) first.
class JvmReportRepositoryBuildPaymentMethodContentComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val entry0 = a as Map.Entry<*, *>
        val entry1 = b as Map.Entry<*, *>
        // Other key parts never break ties; same-date entries compare as zero.
        return compareValues((entry1.key as Triple<*, *, *>).first as LocalDate, (entry0.key as Triple<*, *, *>).first as LocalDate)
    }
}

package id.ixvarel.cashtermax.report

import java.time.LocalDateTime
import java.util.Comparator

// Newest group first, by the date of its first entry; empty groups sort last.
class JvmReportRepositoryBuildSellingContentComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // Only the group's first entry decides its place; a null first element also counts as MIN.
        val date1 = ((a as List<*>).firstOrNull() as ReportSellEntryRecord?)?.dateTime ?: LocalDateTime.MIN
        val date2 = ((b as List<*>).firstOrNull() as ReportSellEntryRecord?)?.dateTime ?: LocalDateTime.MIN

        return compareValues(date2, date1)
    }
}

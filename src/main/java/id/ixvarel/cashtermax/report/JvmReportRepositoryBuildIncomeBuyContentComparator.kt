/*
 * Orders ReportIncomeBuyAggregate items by totalPrice, highest first, by swapping the
 * compareValues arguments.
 */
package id.ixvarel.cashtermax.report

import java.util.Comparator

class JvmReportRepositoryBuildIncomeBuyContentComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((b as ReportIncomeBuyAggregate).totalPrice, (a as ReportIncomeBuyAggregate).totalPrice)
}

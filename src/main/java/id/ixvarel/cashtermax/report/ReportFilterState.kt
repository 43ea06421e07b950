/*
 * Holds the report filter inputs; both dates default to the current report date string.
 */
package id.ixvarel.cashtermax.report

data class ReportFilterState(
    val startDate: String = currentReportLocalDateString(),
    val endDate: String = currentReportLocalDateString(),
    val searchQuery: String = "",
    val bestSellerShowSellPrice: Boolean = false,
    val bestSellerShowDiscount: Boolean = false
)

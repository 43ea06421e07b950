/*
 * Bundles the report tab, filter state and tab content handed to an exporter.
 */
package id.ixvarel.cashtermax.report

data class ReportExcelExportRequest(
    val tab: ReportTab,
    val filter: ReportFilterState,
    val content: ReportTabContent,
)

/*
 * Holds the report screen's state: the selected tab, the filter, the loading and export flags, the
 * content, and error or info messages.
 */
package id.ixvarel.cashtermax.report

data class ReportUiState(
    val selectedTab: ReportTab = ReportTab.SUMMARY,
    val filter: ReportFilterState = ReportFilterState(),
    val isLoading: Boolean = true,
    val isExporting: Boolean = false,
    val content: ReportTabContent = ReportTabContent.Placeholder(
        title = ReportTab.SUMMARY.title,
        message = "Memuat laporan...",
    ),
    val errorMessage: String? = null,
    val infoMessage: String? = null,
)

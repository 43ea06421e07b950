/*
 * Groups columns and rows under a title, with a message for the empty case and an optional footer
 * label and value.
 */
package id.ixvarel.cashtermax.report

data class ReportTableSection(
    val title: String,
    val columns: List<ReportTableColumn>,
    val rows: List<ReportTableRow>,
    val emptyMessage: String,
    val footerLabel: String? = null,
    val footerValue: String? = null,
)

/*
 * Models what a report tab can display as one of four closed variants: summary cards, a generic
 * table, an income view split into buying and selling sections, or a placeholder message. Because
 * the interface is sealed, a when over it can cover every variant without an else branch.
 */
package id.ixvarel.cashtermax.report

sealed interface ReportTabContent {
    data class Summary(
        val cards: List<ReportSummaryCard>,
        val note: String? = null,
    ) : ReportTabContent

    data class Table(
        val title: String,
        val columns: List<ReportTableColumn>,
        val rows: List<ReportTableRow>,
        val emptyMessage: String,
        val summaryCards: List<ReportSummaryCard> = emptyList(),
        val note: String? = null,
    ) : ReportTabContent

    data class Income(
        val title: String,
        val buyingSection: ReportTableSection,
        val sellingSection: ReportTableSection,
        val totalBuying: Double,
        val totalSelling: Double,
        val resultLabel: String,
        val resultAmount: Double,
        val exportRows: List<ReportIncomeExportRow>,
        val note: String? = null,
    ) : ReportTabContent

    data class Placeholder(
        val title: String,
        val message: String,
    ) : ReportTabContent
}

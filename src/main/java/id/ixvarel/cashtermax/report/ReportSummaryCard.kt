/*
 * Holds one labelled value, with optional supporting text, for a report summary card.
 */
package id.ixvarel.cashtermax.report

data class ReportSummaryCard(
    val title: String,
    val value: String,
    val supportingText: String? = null,
)

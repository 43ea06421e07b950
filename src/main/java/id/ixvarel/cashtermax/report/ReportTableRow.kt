/*
 * Holds one report row's display strings and optional numeric or text sort values, each map keyed
 * by string.
 */
package id.ixvarel.cashtermax.report

data class ReportTableRow(
    val id: String,
    val displayValues: Map<String, String>,
    val numberSortValues: Map<String, Double> = emptyMap(),
    val textSortValues: Map<String, String> = emptyMap(),
)

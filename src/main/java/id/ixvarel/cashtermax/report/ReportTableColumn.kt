/*
 * Describes one report table column: its key, heading, value type, minimum width in dp and
 * optional cell alignment.
 */
package id.ixvarel.cashtermax.report

import androidx.compose.ui.Alignment

data class ReportTableColumn(
    val key: String,
    val title: String,
    val type: ReportTableColumnType = ReportTableColumnType.TEXT,
    val minWidthDp: Int = 120,
    val alignment: Alignment? = null,
) {
    /**
     * An explicit alignment always wins; otherwise NUMBER and CURRENCY columns align to the end
     * and every other type aligns to the start.
     */
    val resolvedAlignment: Alignment
        get() = alignment ?: if (type == ReportTableColumnType.NUMBER || type == ReportTableColumnType.CURRENCY) {
            Alignment.CenterEnd
        } else {
            Alignment.CenterStart
        }
}

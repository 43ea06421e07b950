/*
 * Data-class equality uses all four fields, so a different buy price or unit gives a distinct key.
 */
package id.ixvarel.cashtermax.report

internal data class ReportIncomeBuyKey(
    val itemCode: String,
    val itemName: String,
    val buyPrice: Double,
    val unit: String
)

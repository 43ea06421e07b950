/*
 * Carries one exported income line, where discount is optional and defaults to null.
 */
package id.ixvarel.cashtermax.report

data class ReportIncomeExportRow(
    val transaction: String,
    val itemCode: String,
    val itemName: String,
    val price: Double,
    val quantity: Double,
    val unit: String,
    val discount: Double? = null,
    val totalPrice: Double
)

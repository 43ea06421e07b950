/*
 * A value key whose data-class equality covers all six fields, discount type included.
 */
package id.ixvarel.cashtermax.report

internal data class ReportIncomeSellKey(
    val itemCode: String,
    val itemName: String,
    val sellPrice: Double,
    val unit: String,
    val discount: Double,
    val discountType: Int
)

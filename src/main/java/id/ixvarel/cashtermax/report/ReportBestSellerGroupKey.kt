/*
 * Data-class equality makes it a grouping key over all four fields.
 */
package id.ixvarel.cashtermax.report

internal data class ReportBestSellerGroupKey(
    val itemKey: String,
    val sellPrice: Double?,
    val discount: Double?,
    val discountType: Int?,
)

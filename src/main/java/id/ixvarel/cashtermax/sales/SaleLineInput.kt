/*
 * Carries one sale line's item, prices, quantity, discount and stock flag as plain values; nothing
 * is computed here.
 */
package id.ixvarel.cashtermax.sales

data class SaleLineInput(
    val itemUid: String,
    val itemCode: String?,
    val itemName: String?,
    val sellPrice: Double,
    val buyPrice: Double?,
    val quantity: Double,
    val unit: String?,
    val productType: Int,
    val discount: Double?,
    val discountType: Int,
    val stockEnabled: Boolean
)

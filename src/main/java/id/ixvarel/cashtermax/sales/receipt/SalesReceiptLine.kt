/*
 * Holds one item row on a sales receipt, with its price, quantity, unit and discount.
 */
package id.ixvarel.cashtermax.sales.receipt

data class SalesReceiptLine(
    val itemCode: String?,
    val itemName: String?,
    val sellPrice: Double,
    val quantity: Double,
    val unit: String?,
    val totalPrice: Double,
    val discount: Double?,
    val discountType: Int
)

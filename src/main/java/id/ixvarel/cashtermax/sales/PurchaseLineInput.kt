/*
 * Describes one purchase line: the chosen item, buy price, quantity and unit.
 */
package id.ixvarel.cashtermax.sales

data class PurchaseLineInput(
    val itemUid: String,
    val itemCode: String?,
    val itemName: String?,
    val buyPrice: Double,
    val quantity: Double,
    val unit: String?
)

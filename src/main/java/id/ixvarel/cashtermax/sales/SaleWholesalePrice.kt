/*
 * Pairs a minimum quantity with the sell price tied to it.
 */
package id.ixvarel.cashtermax.sales

data class SaleWholesalePrice(
    val minimumQuantity: Double,
    val sellPrice: Double
)

/*
 * Pairs a price description with its sell price as one choice.
 */
package id.ixvarel.cashtermax.sales

data class SaleMultiPriceOption(
    val description: String,
    val sellPrice: Double
)

/*
 * Holds one item's save data as an immutable value: identity, prices, unit, stock, discount and
 * packet pricing. existingUid defaults to null, and both price-tier lists default to empty.
 */
package id.ixvarel.cashtermax.sales

data class SaveManagedItemInput(
    val existingUid: String? = null,
    val itemCode: String,
    val itemName: String,
    val buyPrice: Double,
    val sellPrice: Double,
    val unit: String,
    val stockEnabled: Boolean,
    val currentStock: Double,
    val discount: Double,
    val discountType: Int,
    val packetBuyPrice: Double,
    val packetBuyQuantity: Double,
    val packetSellPrice: Double,
    val packetSellQuantity: Double,
    val wholesalePrices: List<SaleWholesalePrice> = emptyList(),
    val multiPrices: List<SaleMultiPriceOption> = emptyList(),
)

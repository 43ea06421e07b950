/*
 * Holds one item's detail as an immutable value: prices, stock, discount, packet terms, and
 * wholesale and multi-price lists.
 */
package id.ixvarel.cashtermax.sales

/**
 * Both price lists default to empty, so callers may leave them out.
 */
data class ManagedItemDetail(
    val uid: String,
    val itemCode: String?,
    val itemName: String?,
    val sellPrice: Double,
    val buyPrice: Double?,
    val stock: Double?,
    val stockEnabled: Boolean,
    val unit: String?,
    val discount: Double?,
    val discountType: Int,
    val packetBuyPrice: Double?,
    val packetBuyQuantity: Double?,
    val packetSellPrice: Double?,
    val packetSellQuantity: Double?,
    val wholesalePrices: List<SaleWholesalePrice> = emptyList(),
    val multiPrices: List<SaleMultiPriceOption> = emptyList()
)

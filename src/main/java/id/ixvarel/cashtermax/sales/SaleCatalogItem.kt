/*
 * Immutable catalog item with its pricing, stock and discount data.
 */
package id.ixvarel.cashtermax.sales

/**
 * Wholesale and multi-price lists default to empty; buy price, stock and discount may be null.
 */
data class SaleCatalogItem(
    val uid: String,
    val itemCode: String?,
    val itemName: String?,
    val sellPrice: Double,
    val buyPrice: Double?,
    val availableStock: Double?,
    val stockEnabled: Boolean,
    val unit: String?,
    val productType: Int,
    val discount: Double?,
    val discountType: Int,
    val packetSellPrice: Double?,
    val packetSellQuantity: Double?,
    val wholesalePrices: List<SaleWholesalePrice> = emptyList(),
    val multiPrices: List<SaleMultiPriceOption> = emptyList(),
)

/*
 * Models one sale cart line and works out its price and total from the chosen price mode. In
 * normal mode, the highest wholesale tier that the quantity reaches replaces the base price, and
 * packet pricing applies when there is no discount. Multi-price and manual modes use their own
 * price and fall back to the normal price. lineTotal is the final charge: either the packet
 * subtotal, or base price times quantity minus the line discount, with a floor of zero.
 */
package id.ixvarel.cashtermax.sales

import kotlin.math.floor

data class SaleCartLine(
    val itemUid: String,
    val itemCode: String?,
    val itemName: String?,
    val normalSellPrice: Double,
    val buyPrice: Double?,
    val quantity: Double,
    val unit: String?,
    val productType: Int,
    val discount: Double?,
    val discountType: Int,
    val stockEnabled: Boolean,
    val availableStock: Double?,
    val packetSellPrice: Double?,
    val packetSellQuantity: Double?,
    val wholesalePrices: List<SaleWholesalePrice> = emptyList(),
    val multiPrices: List<SaleMultiPriceOption> = emptyList(),
    val priceMode: SalePriceMode = SalePriceMode.NORMAL,
    val selectedMultiPrice: SaleMultiPriceOption? = null,
    val manualSellPrice: Double? = null
) {
    /**
     * Picks the tier with the largest minimumQuantity not above quantity. For example, tiers 10
     * and 20 with quantity 15 give tier 10. It is null when no tier matches or the mode is not
     * NORMAL.
     */
    val appliedWholesalePrice: SaleWholesalePrice?
        get() = if (priceMode == SalePriceMode.NORMAL) {
            wholesalePrices
                .filter { quantity >= it.minimumQuantity }
                .maxByOrNull { it.minimumQuantity }
        } else {
            null
        }

    val selectedBaseSellPrice: Double
        get() = when (priceMode) {
            SalePriceMode.NORMAL -> appliedWholesalePrice?.sellPrice ?: normalSellPrice
            SalePriceMode.MULTI_PRICE -> selectedMultiPrice?.sellPrice ?: normalSellPrice
            SalePriceMode.MANUAL_PRICE -> manualSellPrice ?: normalSellPrice
        }

    /**
     * Null or zero packet values disable packet pricing, and the small tolerance also rules out
     * near-zero packet sizes.
     */
    val packetPricingApplied: Boolean
        get() = priceMode == SalePriceMode.NORMAL &&
            (discount ?: 0.0) <= 0.0 &&
            (packetSellPrice ?: 0.0) > 0.000001 &&
            (packetSellQuantity ?: 0.0) > 0.000001

    // Full packets are charged at the packet price, the remainder at the unit price.
    val packetSubTotal: Double
        get() {
            if (!packetPricingApplied) return selectedBaseSellPrice * quantity
            val packetQty = packetSellQuantity ?: return selectedBaseSellPrice * quantity
            val packetPrice = packetSellPrice ?: return selectedBaseSellPrice * quantity
            // Example: quantity 7 and a packet of 3 at 25 with base 10 give 2 packets for 50 plus
            // 1 single for 10, so the subtotal is 60.
            val packets = floor(quantity / packetQty)
            val singlePart = quantity - (packets * packetQty)
            return (packets * packetPrice) + (singlePart * selectedBaseSellPrice)
        }

    val sellPrice: Double
        get() = if (packetPricingApplied && quantity > 0.000001) {
            packetSubTotal / quantity
        } else {
            selectedBaseSellPrice
        }

    val lineDiscount: Double
        get() = if (packetPricingApplied) {
            0.0
        } else {
            // Receives the base price, not the averaged sellPrice.
            calculateSaleLineDiscount(
                sellPrice = selectedBaseSellPrice,
                quantity = quantity,
                discount = discount,
                discountType = discountType
            )
        }

    val lineTotal: Double
        get() = if (packetPricingApplied) {
            packetSubTotal.coerceAtLeast(0.0)
        } else {
            ((selectedBaseSellPrice * quantity) - lineDiscount).coerceAtLeast(0.0)
        }

    val activePriceLabel: String
        get() = when (priceMode) {
            SalePriceMode.NORMAL -> appliedWholesalePrice?.let { wholesale ->
                "Grosir ${formatCompactAmount(wholesale.minimumQuantity)}+"
            } ?: "Normal"
            // A missing or blank description falls back to the generic label.
            SalePriceMode.MULTI_PRICE -> selectedMultiPrice?.description?.takeIf { it.isNotBlank() } ?: "Harga pilihan"
            SalePriceMode.MANUAL_PRICE -> "Harga manual"
        }
}

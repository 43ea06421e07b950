package id.ixvarel.cashtermax.sales

import kotlin.math.abs
import kotlin.math.round

private const val AMOUNT_EPSILON = 0.000001

fun SaleCatalogItem.toCartLine(quantity: Double = 1.0): SaleCartLine =
    SaleCartLine(
        uid,
        itemCode,
        itemName,
        sellPrice,
        buyPrice,
        quantity,
        unit,
        productType,
        discount,
        discountType,
        stockEnabled,
        availableStock,
        packetSellPrice,
        packetSellQuantity,
        wholesalePrices,
        multiPrices,
    )

fun calculateSaleLineDiscount(
    sellPrice: Double,
    quantity: Double,
    discount: Double?,
    discountType: Int,
): Double {
    val safeDiscount = discount ?: 0.0
    if (safeDiscount <= 0.0) return 0.0
    // Discount type 0 is a percentage of the line price, anything else a nominal per unit.
    return if (normalizeSaleDiscountType(discountType) == SALE_DISCOUNT_TYPE_PERCENT) {
        // For example, 10% with price 20000 and quantity 3 gives 6000.
        safeDiscount / 100.0 * sellPrice * quantity
    } else {
        safeDiscount * quantity
    }
}

fun formatCompactAmount(value: Double): String =
    // Rounded, not truncated, so 28.999999999999996 from floating-point math still shows as 29.
    if (abs(value - round(value)) < AMOUNT_EPSILON) {
        round(value).toLong().toString()
    } else if (value.isFinite()) {
        // toPlainString avoids the exponent form that Double.toString can produce.
        value.toBigDecimal().toPlainString()
    } else {
        value.toString()
    }

// Groups thousands with '.' and uses ',' as the decimal separator.
fun formatCurrencyAmount(value: Double): String {
    val plain = formatCompactAmount(value)
    val sections = plain.split(".")
    val integerPart = sections.firstOrNull().orEmpty()
    val isNegative = integerPart.startsWith("-")
    val digits = integerPart.removePrefix("-")
    val grouped = digits
        .reversed()
        .chunked(3)
        .joinToString(".")
        .reversed()
        .ifEmpty { "0" }
    // The text has no grouping, so '.' is only the decimal point. Example: 1234567.5 gives
    // "1.234.567,5".
    val fractionPart = sections.getOrNull(1).orEmpty().trimEnd('0')
    val numberPart = when {
        fractionPart.isEmpty() -> grouped
        else -> "$grouped,$fractionPart"
    }
    return (if (isNegative) "-" else "") + numberPart
}

fun calculateTransactionAdjustmentNominal(
    rawInput: String,
    mode: SaleAdjustmentMode,
    baseAmount: Double,
    maxAmount: Double? = null,
): Double =
    // Unparseable input gives 0.
    calculateTransactionAdjustmentNominal(parseInputAmount(rawInput) ?: 0.0, mode, baseAmount, maxAmount)

fun calculateTransactionAdjustmentNominal(
    value: Double,
    mode: SaleAdjustmentMode,
    baseAmount: Double,
    maxAmount: Double? = null,
): Double {
    // Negative input is raised to 0.
    val parsed = value.coerceAtLeast(0.0)
    val nominal = when (mode) {
        SaleAdjustmentMode.NOMINAL -> parsed
        // The percentage is capped at 100. For example, 10 with base 50000 gives 5000.
        SaleAdjustmentMode.PERCENT -> parsed.coerceAtMost(100.0) / 100.0 * baseAmount.coerceAtLeast(0.0)
    }
    return if (maxAmount != null) {
        nominal.coerceAtMost(maxAmount.coerceAtLeast(0.0))
    } else {
        nominal
    }
}

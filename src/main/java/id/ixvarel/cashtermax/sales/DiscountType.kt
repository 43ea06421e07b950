/*
 * Maps stored discount type codes to percent (0 and 2) or nominal (everything else).
 */
package id.ixvarel.cashtermax.sales

const val SALE_DISCOUNT_TYPE_PERCENT = 0
const val SALE_DISCOUNT_TYPE_NOMINAL = 1

fun normalizeSaleDiscountType(rawValue: Int?): Int = when (rawValue) {
    SALE_DISCOUNT_TYPE_PERCENT, 2 -> SALE_DISCOUNT_TYPE_PERCENT
    else -> SALE_DISCOUNT_TYPE_NOMINAL
}

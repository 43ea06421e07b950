/*
 * Lists the three modes a sale price can take; no behaviour is attached.
 */
package id.ixvarel.cashtermax.sales

enum class SalePriceMode {
    NORMAL,
    MULTI_PRICE,
    MANUAL_PRICE
}

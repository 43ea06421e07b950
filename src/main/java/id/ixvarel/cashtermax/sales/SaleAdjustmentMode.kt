/*
 * Names two sale adjustment modes, nominal and percent, and neither carries any data.
 */
package id.ixvarel.cashtermax.sales

enum class SaleAdjustmentMode {
    NOMINAL,
    PERCENT
}

/*
 * Enumerates the two receipt layouts, THERMAL and A4, that SalesPrintSettings can select.
 */
package id.ixvarel.cashtermax.sales.receipt

enum class ReceiptTemplate {
    THERMAL,
    A4,
}

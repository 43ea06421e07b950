/*
 * Pairs a printer name with an optional summary that defaults to null.
 */
package id.ixvarel.cashtermax.sales.receipt

data class ReceiptPrinterOption(
    val name: String,
    val summary: String? = null,
)

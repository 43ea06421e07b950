/*
 * Collects receipt print preferences, and every field has a default, so SalesPrintSettings() gives
 * a THERMAL receipt sent to the system printer.
 */
package id.ixvarel.cashtermax.sales.receipt

/**
 * The defaults pair 58 mm paper with 31 characters per line, 3 feed lines, no blank lines between
 * items, and newest items first.
 */
data class SalesPrintSettings(
    val template: ReceiptTemplate = ReceiptTemplate.THERMAL,
    val outputMode: ReceiptOutputMode = ReceiptOutputMode.SYSTEM_PRINTER,
    val autoOpenPreviewAfterSale: Boolean = true,
    val printerPaperWidthMm: Int = 58,
    val numberOfCharacters: Int = 31,
    val numberOfLinesFeed: Int = 3,
    val numberOfLinesBetweenItems: Int = 0,
    val receiptItemOrder: ReceiptItemOrder = ReceiptItemOrder.NEWEST_FIRST,
    val printItemCode: Boolean = false,
    val printItemSequence: Boolean = false,
    val printTransactionDate: Boolean = false,
    val printPrintedDate: Boolean = true,
    val printReceiptNumber: Boolean = false,
    val printNumberOfItems: Boolean = false,
    val showCashierOnReceipt: Boolean = false,
)

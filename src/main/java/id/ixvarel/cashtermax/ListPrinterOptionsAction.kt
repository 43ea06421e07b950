/*
 * A suspending callable that returns the printer options the receipt printer reports as available.
 */
package id.ixvarel.cashtermax

import id.ixvarel.cashtermax.sales.receipt.ReceiptPrinter
import id.ixvarel.cashtermax.sales.receipt.ReceiptPrinterOption

internal class ListPrinterOptionsAction(
    private val receiptPrinter: ReceiptPrinter,
) {
    /**
     * Any Throwable from the query is caught and becomes an empty list, so the failure never
     * reaches the caller.
     */
    suspend operator fun invoke(): List<ReceiptPrinterOption> =
        runCatching { receiptPrinter.listAvailablePrinterOptions() }.getOrElse { emptyList() }
}

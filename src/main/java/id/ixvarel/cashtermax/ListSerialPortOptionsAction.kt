/*
 * A suspending callable that returns the receipt printer's serial port options as
 * ReceiptPrinterOption values.
 */
package id.ixvarel.cashtermax

import id.ixvarel.cashtermax.sales.receipt.ReceiptPrinter
import id.ixvarel.cashtermax.sales.receipt.ReceiptPrinterOption

internal class ListSerialPortOptionsAction(
    private val receiptPrinter: ReceiptPrinter,
) {
    /**
     * A failed lookup yields an empty list instead of passing the exception on to the caller.
     */
    suspend operator fun invoke(): List<ReceiptPrinterOption> =
        runCatching { receiptPrinter.listAvailableSerialPortOptions() }.getOrElse { emptyList() }
}

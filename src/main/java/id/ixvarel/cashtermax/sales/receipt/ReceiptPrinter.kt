/*
 * Interface for sending receipts to a printer. Only print has to be implemented, and every other
 * member has a default. Listing defaults return empty lists, getters return null, setters do
 * nothing, and test printing reports failure. connect and disconnect just return
 * getConnectionStatus, so a platform without connection handling changes no state.
 */
package id.ixvarel.cashtermax.sales.receipt

interface ReceiptPrinter {
    suspend fun print(receipt: SalesReceipt): ReceiptPrintResult
    /**
     * By default this reports printed = false with a message saying test printing is not supported
     * on this platform.
     */
    suspend fun printTest(settings: SalesPrintSettings): ReceiptPrintResult {
        return ReceiptPrintResult(false, "Test print belum didukung di platform ini.")
    }

    fun listAvailablePrinterOptions(): List<ReceiptPrinterOption> = emptyList()

    fun listAvailableSerialPortOptions(): List<ReceiptPrinterOption> = emptyList()

    fun getSelectedEscPosPrinterName(): String? = null

    fun getSelectedEscPosSerialPortPath(): String? = null

    /**
     * Both setters do nothing by default, so the matching getters keep returning null unless an
     * implementation stores the value.
     */
    fun setSelectedEscPosPrinterName(printerName: String?) {}

    fun setSelectedEscPosSerialPortPath(portPath: String?) {}

    fun getConnectionStatus(printSettings: SalesPrintSettings): ReceiptPrinterConnectionStatus {
        return ReceiptPrinterConnectionStatus()
    }

    suspend fun connect(printSettings: SalesPrintSettings): ReceiptPrinterConnectionStatus {
        return getConnectionStatus(printSettings)
    }

    suspend fun disconnect(printSettings: SalesPrintSettings): ReceiptPrinterConnectionStatus {
        return getConnectionStatus(printSettings)
    }
}

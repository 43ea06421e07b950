package id.ixvarel.cashtermax.sales.receipt

interface ReceiptPdfExporter {
    /**
     * Nullable, so callers must handle null as well as exported = false.
     */
    suspend fun export(receipt: SalesReceipt): ReceiptPdfExportResult?
}

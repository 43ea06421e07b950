package id.ixvarel.cashtermax.sales.receipt

interface ReceiptPdfExporter {
    /**
     * A cancelled save comes back as exported = false.
     */
    suspend fun export(receipt: SalesReceipt): ReceiptPdfExportResult
}

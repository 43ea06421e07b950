/*
 * Exports a receipt as a PDF through receiptPdfExporter and returns the exporter's result.
 */
package id.ixvarel.cashtermax.sales

import id.ixvarel.cashtermax.sales.receipt.ReceiptPdfExportResult
import id.ixvarel.cashtermax.sales.receipt.SalesReceipt

private suspend fun SalesViewModel.saveReceiptPdfWork(receipt: SalesReceipt): ReceiptPdfExportResult =
    receiptPdfExporter.export(receipt)

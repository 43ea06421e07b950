/*
 * Outcome of a PDF export: whether it was written, the file path (which may be null) and a message
 * for the user.
 */
package id.ixvarel.cashtermax.sales.receipt

data class ReceiptPdfExportResult(
    val exported: Boolean,
    val filePath: String?,
    val message: String,
)

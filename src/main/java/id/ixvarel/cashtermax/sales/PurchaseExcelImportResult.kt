/*
 * Carries a spreadsheet import's outcome: success flag, file path, parsed rows and message.
 */
package id.ixvarel.cashtermax.sales

data class PurchaseExcelImportResult(
    val imported: Boolean,
    val filePath: String?,
    val rows: List<PurchaseExcelImportRow>,
    val message: String
)

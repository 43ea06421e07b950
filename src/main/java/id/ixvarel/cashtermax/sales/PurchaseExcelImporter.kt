/*
 * Declares a suspending import of an .xlsx file into a PurchaseExcelImportResult.
 */
package id.ixvarel.cashtermax.sales

interface PurchaseExcelImporter {
    suspend fun importXlsx(): PurchaseExcelImportResult
}

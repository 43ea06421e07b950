/*
 * Suspending entry point that imports one xlsx file of the requested kind.
 */
package id.ixvarel.cashtermax.sales

interface ItemExcelImporter {
    suspend fun importXlsx(type: ItemExcelImportType): ItemExcelImportResult
}

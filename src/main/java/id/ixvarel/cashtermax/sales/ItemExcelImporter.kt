package id.ixvarel.cashtermax.sales

interface ItemExcelImporter {
    /**
     * The result is nullable, and null is distinct from a result whose imported flag is false.
     */
    suspend fun importXlsx(type: ItemExcelImportType): ItemExcelImportResult?
}

/*
 * Holds the outcome of one Excel import: the imported flag, the picked path, a message, and row
 * lists that default to empty.
 */
package id.ixvarel.cashtermax.sales

data class ItemExcelImportResult(
    val imported: Boolean,
    val filePath: String?,
    val type: ItemExcelImportType,
    val itemRows: List<ItemExcelItemRow> = emptyList(),
    val multiPriceRows: List<ItemExcelMultiPriceRow> = emptyList(),
    val wholesalePriceRows: List<ItemExcelWholesalePriceRow> = emptyList(),
    val message: String
)

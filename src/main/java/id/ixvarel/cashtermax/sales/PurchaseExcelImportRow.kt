/*
 * Holds one parsed spreadsheet row with its source row number and quantity.
 */
package id.ixvarel.cashtermax.sales

data class PurchaseExcelImportRow(
    val rowNumber: Int,
    val itemCode: String,
    val itemName: String?,
    val quantity: Double,
    val buyPrice: Double?
)

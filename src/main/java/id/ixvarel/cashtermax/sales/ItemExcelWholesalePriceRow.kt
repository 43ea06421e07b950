/*
 * Holds one parsed spreadsheet row for a wholesale price import.
 */
package id.ixvarel.cashtermax.sales

data class ItemExcelWholesalePriceRow(
    val rowNumber: Int,
    val itemCode: String,
    val minimumQuantity: Double,
    val sellPrice: Double,
)

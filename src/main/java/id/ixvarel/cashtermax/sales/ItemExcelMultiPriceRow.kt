/*
 * One parsed multi-price row: an item code, sell price and description, with its sheet row.
 */
package id.ixvarel.cashtermax.sales

data class ItemExcelMultiPriceRow(
    val rowNumber: Int,
    val itemCode: String,
    val sellPrice: Double,
    val description: String
)

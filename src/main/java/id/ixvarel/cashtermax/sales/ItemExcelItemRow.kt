/*
 * Holds one parsed row of the items spreadsheet: its sheet row number, code, name, unit, prices,
 * discount, stock settings and packet buy and sell terms.
 */
package id.ixvarel.cashtermax.sales

data class ItemExcelItemRow(
    val rowNumber: Int,
    val itemCode: String,
    val itemName: String,
    val unit: String,
    val buyPrice: Double,
    val sellPrice: Double,
    val discount: Double,
    val discountType: Int,
    val stockEnabled: Boolean,
    val stock: Double?,
    val packetBuyPrice: Double,
    val packetBuyQuantity: Double,
    val packetSellPrice: Double,
    val packetSellQuantity: Double
)

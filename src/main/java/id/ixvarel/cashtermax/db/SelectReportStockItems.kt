/*
 * Holds one item row for a stock report: prices, stock, unit and discount; every field other than
 * _id and uid is nullable, so callers must handle missing values.
 */
package id.ixvarel.cashtermax.db

data class SelectReportStockItems(
    val _id: Long,
    val uid: String,
    val item_code: String?,
    val item_name: String?,
    val item_buy_price: Double?,
    val item_sell_price: Double?,
    val item_stock: Double?,
    val stock_enable: Long?,
    val unit: String?,
    val discount: Double?,
    val discount_type: Long?,
)

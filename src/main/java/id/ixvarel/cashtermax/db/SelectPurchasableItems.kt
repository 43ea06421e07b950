/*
 * Has the same fields as SelectPurchasableItemByCode, but as a separate data class its instances
 * never equal those of that type.
 */
package id.ixvarel.cashtermax.db

data class SelectPurchasableItems (
    val uid: String,
    val item_code: String?,
    val item_name: String?,
    val item_buy_price: Double?,
    val item_stock: Double?,
    val stock_enable: Long?,
    val unit: String?
)

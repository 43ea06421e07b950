/*
 * Holds one purchasable item's details as an immutable value, where only uid is never null.
 */
package id.ixvarel.cashtermax.db

data class SelectPurchasableItemByCode (
    val uid: String,
    val item_code: String?,
    val item_name: String?,
    val item_buy_price: Double?,
    val item_stock: Double?,
    val stock_enable: Long?,
    val unit: String?
)

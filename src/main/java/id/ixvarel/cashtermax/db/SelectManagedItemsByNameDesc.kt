/*
 * Holds one row of item fields as an immutable value; only uid is non-null, every other field is
 * nullable.
 */
package id.ixvarel.cashtermax.db

data class SelectManagedItemsByNameDesc(
    val uid: String,
    val item_code: String?,
    val item_name: String?,
    val item_sell_price: Double?,
    val item_buy_price: Double?,
    val item_stock: Double?,
    val stock_enable: Long?,
    val unit: String?
)

/*
 * Item sort orders by recency, item name or stock, in both directions.
 */
package id.ixvarel.cashtermax.device

enum class ItemManagementSortOption {
    NEWEST_FIRST,
    OLDEST_FIRST,
    ITEM_NAME_ASC,
    ITEM_NAME_DESC,
    STOCK_ASC,
    STOCK_DESC,
}

/*
 * Names the three spreadsheet kinds an import can read: items, multi prices, wholesale prices.
 */
package id.ixvarel.cashtermax.sales

enum class ItemExcelImportType {
    ITEMS,
    MULTI_PRICE,
    WHOLESALE_PRICE
}

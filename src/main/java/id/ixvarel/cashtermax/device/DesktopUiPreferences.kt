/*
 * Holds desktop UI settings as an immutable value with defaults: sales layout toggles, label
 * texts, item sort order, report filter dates and best-seller columns, and purchase buy-price
 * behaviour.
 */
package id.ixvarel.cashtermax.device

/**
 * Every field is a val, so a change is made with copy.
 */
data class DesktopUiPreferences(
    val compactSalesLayout: Boolean = false,
    val showSalesHeaderCards: Boolean = true,
    val transactionDiscountLabel: String = "Diskon",
    val taxLabel: String = "PPN",
    val creditSaleLabel: String = "Hutang",
    val itemManagementSortOption: ItemManagementSortOption = ItemManagementSortOption.NEWEST_FIRST,
    val reportFilterStartDate: String = "",
    val reportFilterEndDate: String = "",
    val reportBestSellerShowSellPrice: Boolean = false,
    val reportBestSellerShowDiscount: Boolean = false,
    val autoUpdatePurchaseItemBuyPrice: Boolean = false
)

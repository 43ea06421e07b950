/*
 * Holds one immutable snapshot of the purchase screen, from which the cart total and the
 * submit-enable flag are derived.
 */
package id.ixvarel.cashtermax.sales

data class PurchaseUiState(
    val isLoading: Boolean = true,
    val isSubmitting: Boolean = false,
    val isImportingExcel: Boolean = false,
    val autoUpdateItemBuyPrice: Boolean = false,
    val searchQuery: String = "",
    val items: List<PurchaseCatalogItem> = emptyList(),
    val cartLines: List<PurchaseCartLine> = emptyList(),
    val editingPayId: Long? = null,
    val errorMessage: String? = null,
    val infoMessage: String? = null
) {
    val totalAmount: Double
        get() = cartLines.sumOf { it.lineTotal }

    /**
     * Purchasing stays blocked while the cart is empty or while a submit or an Excel import is
     * still running.
     */
    val canProcessPurchase: Boolean
        get() = cartLines.isNotEmpty() && !isSubmitting && !isImportingExcel
}

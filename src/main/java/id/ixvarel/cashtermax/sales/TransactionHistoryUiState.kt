/*
 * Bundles the transaction history screen's state into one immutable value.
 */
package id.ixvarel.cashtermax.sales

/**
 * By default the screen starts loading on the sales tab, with no detail and no messages, and
 * limitInput holds the text "1000".
 */
data class TransactionHistoryUiState(
    val isLoading: Boolean = true,
    val isDetailLoading: Boolean = false,
    val isMutating: Boolean = false,
    val selectedTab: TransactionHistoryTab = TransactionHistoryTab.SALES,
    val searchQuery: String = "",
    val limitInput: String = "1000",
    val entries: List<TransactionHistoryEntry> = emptyList(),
    val selectedDetail: TransactionHistoryDetail? = null,
    val isDeleteSelectedConfirmationOpen: Boolean = false,
    val isDeleteAllConfirmationOpen: Boolean = false,
    val deleteAllConfirmationInput: String = "",
    val errorMessage: String? = null,
    val infoMessage: String? = null
)

/*
 * Backs the transaction history screen by holding one Compose state object, uiState, and replacing
 * it with an edited copy on each user action. Each action first sets a loading or mutating flag
 * and then launches a coroutine on the main-thread scope. That coroutine runs the repository call
 * on IxvarelDispatchers.io and writes the result back on the main thread. List and detail results
 * are applied only if the filters or entry they were started for are still current. Deletes hold
 * isMutating until they finish, and on success they call onHistoryChanged and reload the list.
 */
package id.ixvarel.cashtermax.sales

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import id.ixvarel.cashtermax.auth.UserSession
import id.ixvarel.cashtermax.coroutines.IxvarelDispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TransactionHistoryViewModel(
    private val session: UserSession,
    private val repository: TransactionHistoryRepository,
    private val onHistoryChanged: () -> Unit = {}
) {
    // SupervisorJob keeps one failed child from cancelling the others, and Main means every
    // uiState write after withContext returns happens on the main thread.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    // Only this class can replace the state, and every change goes through copy so fields not
    // named keep their values.
    var uiState by mutableStateOf(TransactionHistoryUiState())
        private set

    // The entry whose detail was asked for last.
    private var openingEntry: TransactionHistoryEntry? = null

    init {
        // The first load runs with default state: default tab, empty query and the default limit.
        reload()
    }

    fun selectTab(tab: TransactionHistoryTab) {
        // Picking the current tab again does nothing, so it neither reloads nor closes an open
        // detail.
        if (uiState.selectedTab == tab) return
        uiState = uiState.copy(
            isLoading = true,
            selectedTab = tab,
            selectedDetail = null,
            isDeleteSelectedConfirmationOpen = false,
            errorMessage = null
        )
        loadEntries()
    }

    fun updateSearchQuery(query: String) {
        // Each keystroke starts its own load; loadEntries drops results from a query that is no
        // longer current.
        uiState = uiState.copy(searchQuery = query, isLoading = true, errorMessage = null, infoMessage = null)
        loadEntries()
    }

    fun updateLimitInput(value: String) {
        // Accepts only an empty or all-digit value, so "12a" is ignored and the state stays as it
        // was, while "" loads with the default limit.
        if (value.any { !it.isDigit() } && value.isNotEmpty()) return
        uiState = uiState.copy(limitInput = value, isLoading = true, errorMessage = null, infoMessage = null)
        loadEntries()
    }

    fun reload() {
        uiState = uiState.copy(isLoading = true, errorMessage = null, infoMessage = null)
        loadEntries()
    }

    fun openDetail(entry: TransactionHistoryEntry) {
        // The tab is captured before launching so the detail is loaded from, and applied only to,
        // the tab the entry was listed under, and only while this entry is still the one opening.
        val currentTab = uiState.selectedTab
        // Results are later matched with ===, so opening another entry, even an equal one, makes
        // this request's result be dropped.
        openingEntry = entry
        uiState = uiState.copy(
            isDetailLoading = true,
            selectedDetail = null,
            isDeleteSelectedConfirmationOpen = false,
            errorMessage = null,
            infoMessage = null
        )
        scope.launch {
            runCatching {
                withContext(IxvarelDispatchers.io) {
                    repository.loadDetail(session, currentTab, entry.id)
                }
            }.onSuccess { detail ->
                if (uiState.selectedTab == currentTab && uiState.isDetailLoading && openingEntry === entry) {
                    // A result that arrives after dismissDetail is dropped, because dismissDetail
                    // clears isDetailLoading.
                    uiState = uiState.copy(
                        isDetailLoading = false,
                        selectedDetail = detail,
                        isDeleteAllConfirmationOpen = false,
                        errorMessage = null
                    )
                }
            }.onFailure { exception ->
                if (uiState.selectedTab == currentTab && uiState.isDetailLoading && openingEntry === entry) {
                    uiState = uiState.copy(
                        isDetailLoading = false,
                        errorMessage = exception.message ?: "Detail transaksi gagal dimuat."
                    )
                }
            }
        }
    }

    fun dismissDetail() {
        // While a delete runs, the detail and its dialog cannot be closed.
        if (uiState.isMutating) return
        uiState = uiState.copy(
            isDetailLoading = false,
            selectedDetail = null,
            isDeleteSelectedConfirmationOpen = false
        )
    }

    fun requestDeleteSelectedTransaction() {
        if (uiState.selectedDetail == null || uiState.isMutating) return
        uiState = uiState.copy(isDeleteSelectedConfirmationOpen = true)
    }

    fun dismissDeleteSelectedConfirmation() {
        if (uiState.isMutating) return
        uiState = uiState.copy(isDeleteSelectedConfirmationOpen = false)
    }

    fun confirmDeleteSelectedTransaction() {
        val state = uiState
        val detail = state.selectedDetail ?: return
        val currentTab = state.selectedTab
        // Read through the payId extension below, which works for both the Sale and Purchase
        // variants.
        val transactionId = detail.payId

        if (state.isMutating) return
        // isMutating is set before the launch, so a second tap in the meantime returns early at
        // the check above.
        uiState = state.copy(
            isDeleteSelectedConfirmationOpen = false,
            isMutating = true,
            infoMessage = "Menghapus transaksi...",
            errorMessage = null
        )

        scope.launch {
            runCatching {
                withContext(IxvarelDispatchers.io) {
                    repository.deleteTransaction(session, currentTab, transactionId)
                }
            }.onSuccess {
                onHistoryChanged()
                // The detail is cleared and the list reloaded, using whatever tab is selected when
                // loadEntries runs; the success message stays, because loadEntries does not touch
                // infoMessage.
                uiState = uiState.copy(
                    isLoading = true,
                    selectedDetail = null,
                    isMutating = false,
                    errorMessage = null,
                    infoMessage = "Transaksi berhasil dihapus."
                )
                loadEntries()
            }.onFailure { exception ->
                uiState = uiState.copy(
                    isMutating = false,
                    errorMessage = exception.message ?: "Transaksi gagal dihapus.",
                    infoMessage = null
                )
            }
        }
    }

    fun requestDeleteAllTransactions() {
        if (uiState.isMutating) return
        // The typed confirmation is reset each time the dialog opens.
        uiState = uiState.copy(
            isDeleteAllConfirmationOpen = true,
            deleteAllConfirmationInput = "",
            errorMessage = null,
            infoMessage = null
        )
    }

    fun updateDeleteAllConfirmationInput(value: String) {
        uiState = uiState.copy(deleteAllConfirmationInput = value)
    }

    fun dismissDeleteAllConfirmation() {
        if (uiState.isMutating) return
        uiState = uiState.copy(isDeleteAllConfirmationOpen = false, deleteAllConfirmationInput = "")
    }

    fun confirmDeleteAllTransactions() {
        val state = uiState
        if (state.isMutating) return
        // The match ignores case, so "hapus" passes; any other text leaves the dialog open and
        // shows an error.
        if (!state.deleteAllConfirmationInput.equals(DELETE_ALL_CONFIRMATION, ignoreCase = true)) {
            uiState = state.copy(errorMessage = "Ketik HAPUS untuk menghapus semua transaksi.")
            return
        }

        uiState = state.copy(
            selectedDetail = null,
            isDeleteAllConfirmationOpen = false,
            isMutating = true,
            infoMessage = "Menghapus semua transaksi...",
            errorMessage = null
        )

        scope.launch {
            runCatching {
                withContext(IxvarelDispatchers.io) {
                    // Only the session is passed, so this call does not depend on the selected
                    // tab.
                    repository.deleteAllTransactions(session)
                }
            }.onSuccess {
                onHistoryChanged()
                uiState = uiState.copy(
                    isLoading = true,
                    deleteAllConfirmationInput = "",
                    isMutating = false,
                    errorMessage = null,
                    infoMessage = "Semua transaksi berhasil dihapus."
                )
                loadEntries()
            }.onFailure { exception ->
                uiState = uiState.copy(
                    isMutating = false,
                    errorMessage = exception.message ?: "Semua transaksi gagal dihapus.",
                    infoMessage = null
                )
            }
        }
    }

    fun dismissError() {
        uiState = uiState.copy(errorMessage = null)
    }

    fun dismissInfo() {
        uiState = uiState.copy(infoMessage = null)
    }

    fun dispose() {
        // After this, coroutines already running are cancelled and new launches on this scope do
        // not run.
        scope.cancel()
    }

    private fun loadEntries() {
        // The filters are captured before the launch so the result can be checked against them
        // when it returns.
        val currentTab = uiState.selectedTab
        val query = uiState.searchQuery
        val limitInput = uiState.limitInput
        // For example, "250" gives 250, "0" gives 1, "9999" gives 5000, and an empty or non-Int
        // value gives 1000. The staleness check compares the raw text, so "007" and "7" count as
        // different filters.
        val limit = uiState.limitInput.toIntOrNull()?.coerceIn(1, MAX_HISTORY_LIMIT) ?: DEFAULT_HISTORY_LIMIT
        scope.launch {
            runCatching {
                withContext(IxvarelDispatchers.io) {
                    repository.loadEntries(session, currentTab, query, limit)
                }
            }.onSuccess { entries ->
                // Results are applied only while the filters they were loaded for are still current.
                if (uiState.selectedTab == currentTab && uiState.searchQuery == query && uiState.limitInput == limitInput) {
                    uiState = uiState.copy(isLoading = false, entries = entries, errorMessage = null)
                }
            }.onFailure { exception ->
                if (uiState.selectedTab == currentTab && uiState.searchQuery == query && uiState.limitInput == limitInput) {
                    uiState = uiState.copy(
                        isLoading = false,
                        errorMessage = exception.message ?: "Riwayat transaksi gagal dimuat."
                    )
                }
            }
        }
    }
}

/**
 * Used when the limit text is empty or does not parse as an Int.
 */
private const val DEFAULT_HISTORY_LIMIT = 1_000

/**
 * Largest limit passed to the repository; smaller inputs are raised to at least 1.
 */
private const val MAX_HISTORY_LIMIT = 5_000

/**
 * Compared against the user's input ignoring case before all transactions are deleted.
 */
private const val DELETE_ALL_CONFIRMATION = "HAPUS"

/**
 * Gives the id used for deleting, whichever variant the detail is.
 */
internal val TransactionHistoryDetail.payId: Long
    get() = when (this) {
        is TransactionHistoryDetail.Sale -> detail.payId
        is TransactionHistoryDetail.Purchase -> detail.payId
    }

package id.ixvarel.cashtermax.report

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import id.ixvarel.cashtermax.auth.UserSession
import id.ixvarel.cashtermax.coroutines.IxvarelDispatchers
import id.ixvarel.cashtermax.db.SessionDatabaseHolder

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.onStart
import kotlinx.datetime.LocalDate

class ReportViewModel(
    private val session: UserSession,
    private val repository: ReportRepository,
    private val sessionDatabaseHolder: SessionDatabaseHolder,
    private val reportExcelExporter: ReportExcelExporter,
    initialFilter: ReportFilterState = ReportFilterState(),
) {
    /**
     * Runs the load pipeline and exports on the main dispatcher; with a SupervisorJob, an export
     * that fails does not cancel the long-running load collector, and dispose cancels both.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Together with filterState, these are the pipeline's inputs; callers change them only through
     * selectTab and updateFilter, which first mark uiState as loading.
     */
    private val selectedTabState = MutableStateFlow(ReportTab.SUMMARY)
    private val filterState = MutableStateFlow(initialFilter)

    /**
     * Compose-observable output state; only this class writes it, always from the main dispatcher,
     * so screens recompose on each copy.
     */
    var uiState by mutableStateOf(ReportUiState(filter = initialFilter))
        private set

    init {
        scope.launch {
            // Any change in tab, filter or stored data re-runs the load; the data-change value
            // itself is ignored, so a data change reloads the same tab and filter. mapLatest
            // cancels a load still running when a newer pair arrives.
            combine(
                selectedTabState,
                filterState,
                // Emit once up front so the report loads before any data change arrives.
                sessionDatabaseHolder.observeDataChanges(session.userId).onStart { emit(0L) },
            ) { selectedTab, filter, _ ->
                selectedTab to filter
            }.mapLatest { (selectedTab, filter) ->
                val validationError = validateFilter(selectedTab, filter)
                // An invalid filter yields a placeholder with the error and never reaches the
                // repository.
                if (validationError != null) {
                    ReportLoadResult(
                        tab = selectedTab,
                        filter = filter,
                        content = ReportTabContent.Placeholder(selectedTab.title, validationError),
                        errorMessage = validationError,
                    )
                } else try {
                    // The repository query runs on the IO dispatcher; the result comes back to the
                    // main context for the state update.
                    val content = withContext(IxvarelDispatchers.io) {
                        repository.loadReport(session, selectedTab, filter)
                    }
                    ReportLoadResult(
                        tab = selectedTab,
                        filter = filter,
                        content = content,
                        errorMessage = null,
                    )
                } catch (throwable: Exception) {
                    // Caught per load, so the flow keeps running and the next change reloads.
                    if (throwable is CancellationException) throw throwable
                    // A load error shows its message both in the placeholder and in errorMessage,
                    // with a fixed fallback when the exception has none.
                    val message = throwable.message ?: "Laporan gagal dimuat."
                    ReportLoadResult(
                        tab = selectedTab,
                        filter = filter,
                        content = ReportTabContent.Placeholder(
                            title = selectedTab.title,
                            message = throwable.message ?: "Laporan gagal dimuat.",
                        ),
                        errorMessage = message,
                    )
                }
            }.collectLatest { result ->
                // A result that arrives after the tab or filter changed again is stale; the newer
                // load follows.
                if (result.tab != selectedTabState.value || result.filter != filterState.value) return@collectLatest
                // Only the load fields are replaced; isExporting and infoMessage from a running
                // export are kept.
                uiState = uiState.copy(
                    selectedTab = result.tab,
                    filter = result.filter,
                    isLoading = false,
                    content = result.content,
                    errorMessage = result.errorMessage,
                )
            }
        }
    }

    fun selectTab(tab: ReportTab) {
        // Re-selecting the current tab returns early, for the same reason as in updateFilter.
        if (selectedTabState.value == tab) {
            return
        }
        // isLoading is set before the flow changes so the screen shows loading at once; the
        // collector clears it when the matching result lands.
        uiState = uiState.copy(
            selectedTab = tab,
            isLoading = true,
            errorMessage = null,
            infoMessage = null,
        )
        selectedTabState.value = tab
    }

    /**
     * Each setter copies the current filter with one field changed; a copy equal to the current
     * filter is ignored by updateFilter.
     */
    fun updateStartDate(value: String) {
        updateFilter(filterState.value.copy(startDate = value))
    }

    fun updateEndDate(value: String) {
        updateFilter(filterState.value.copy(endDate = value))
    }

    fun updateSearchQuery(value: String) {
        updateFilter(filterState.value.copy(searchQuery = value))
    }

    fun updateBestSellerShowSellPrice(value: Boolean) {
        updateFilter(filterState.value.copy(bestSellerShowSellPrice = value))
    }

    fun updateBestSellerShowDiscount(value: Boolean) {
        updateFilter(filterState.value.copy(bestSellerShowDiscount = value))
    }

    fun exportCurrentReport() {
        val currentState = uiState
        // No export while a load runs or another export is in progress, so the exported content
        // matches what is shown.
        if (currentState.isLoading || currentState.isExporting) {
            return
        }

        scope.launch {
            // Built from the snapshot taken at the call, so the request below exports that tab,
            // filter and content even if the state changes meanwhile.
            uiState = currentState.copy(
                isExporting = true,
                errorMessage = null,
                infoMessage = "Mempersiapkan file Excel...",
            )

            try {
                val result = withContext(IxvarelDispatchers.io) {
                    reportExcelExporter.export(
                        ReportExcelExportRequest(
                            tab = currentState.selectedTab,
                            filter = currentState.filter,
                            content = currentState.content,
                        ),
                    )
                }

                // Copies the latest uiState rather than the snapshot, so a load result that
                // arrived during the export is kept. When the file was written and has a path, the
                // path is appended to the message after a space; otherwise only the message is
                // shown.
                uiState = uiState.copy(
                    isExporting = false,
                    errorMessage = null,
                    infoMessage = if (result.exported && result.filePath != null) {
                        "${result.message} ${result.filePath}"
                    } else {
                        result.message
                    },
                )
            } catch (throwable: Throwable) {
                // Any failure clears the progress message and shows the error, with a fixed
                // fallback text.
                uiState = uiState.copy(
                    isExporting = false,
                    errorMessage = throwable.message ?: "Export Excel gagal.",
                    infoMessage = null,
                )
            }
        }
    }

    /**
     * After this the scope stays cancelled: no further loads run and later exports are cancelled
     * as soon as they start.
     */
    fun dispose() {
        scope.cancel()
    }

    private fun updateFilter(filter: ReportFilterState) {
        // The state flow ignores an equal value, so isLoading set below would never be cleared.
        if (filterState.value == filter) return
        uiState = uiState.copy(
            filter = filter,
            isLoading = true,
            errorMessage = null,
            infoMessage = null,
        )
        filterState.value = filter
    }

    private fun validateFilter(
        selectedTab: ReportTab,
        filter: ReportFilterState,
    ): String? {
        // Tabs without a date range skip all checks, so empty or malformed dates never block them.
        if (!selectedTab.supportsDateRange) {
            return null
        }

        // Dates are trimmed first; the blank check gives its own message before parsing is tried.
        val startDate = filter.startDate.trim()
        val endDate = filter.endDate.trim()
        if (startDate.isBlank() || endDate.isBlank()) {
            return "Tanggal mulai dan tanggal akhir wajib diisi."
        }

        val parsedStart = startDate.toLocalDateOrNull()
            ?: return "Format tanggal mulai harus yyyy-MM-dd."
        val parsedEnd = endDate.toLocalDateOrNull()
            ?: return "Format tanggal akhir harus yyyy-MM-dd."

        // A start one day after the end is rejected; equal dates pass as a one-day range.
        if (parsedStart > parsedEnd) {
            return "Tanggal mulai tidak boleh melewati tanggal akhir."
        }
        return null
    }

    /**
     * Keeps the tab and filter a load was made for, so the collector can drop a result whose
     * inputs are no longer current.
     */
    private data class ReportLoadResult(
        val tab: ReportTab,
        val filter: ReportFilterState,
        val content: ReportTabContent,
        val errorMessage: String?,
    )
}

/**
 * Parses an ISO yyyy-MM-dd date after trimming; any parse failure, such as a month of 13, gives
 * null instead of throwing.
 */
internal fun String.toLocalDateOrNull(): LocalDate? {
    return runCatching { LocalDate.parse(trim()) }.getOrNull()
}

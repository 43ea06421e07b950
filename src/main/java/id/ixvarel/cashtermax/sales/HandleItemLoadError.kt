package id.ixvarel.cashtermax.sales

import kotlinx.coroutines.flow.FlowCollector

/**
 * The `catch` body: writes the load error into the UI state.
 */
internal suspend fun ItemManagementViewModel.handleItemLoadError(
    collector: FlowCollector<List<ManagedItem>>,
    throwable: Throwable,
) {
    // Existing items are kept as they are; a null message falls back to the default text.
    uiState = uiState.copy(
        isLoading = false,
        errorMessage = throwable.message ?: "Daftar barang gagal dimuat.",
    )
}

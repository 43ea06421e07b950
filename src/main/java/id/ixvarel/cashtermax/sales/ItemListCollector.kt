/*
 * Updates the view model's UI state each time a list of items is emitted. It stores the list
 * together with the search and sort current at that moment, and clears the loading and error
 * flags. It shows an info message only when there is a search.
 */
package id.ixvarel.cashtermax.sales

import id.ixvarel.cashtermax.device.ItemManagementSortOption

import kotlinx.coroutines.flow.FlowCollector

/**
 * Writes the loaded items, with the current search and sort, into the UI state.
 */
internal class ItemListCollector(
    private val viewModel: ItemManagementViewModel,
) : FlowCollector<List<ManagedItem>> {
    override suspend fun emit(items: List<ManagedItem>) {
        // Search and sort are read when the list arrives, not passed in with it.
        val currentSearch: String = viewModel.searchQueryState.value
        val currentSortOption: ItemManagementSortOption = viewModel.sortOptionState.value
        viewModel.uiState = viewModel.uiState.copy(
            isLoading = false,
            items = items,
            searchQuery = currentSearch,
            sortOption = currentSortOption,
            errorMessage = null,
            infoMessage = if (currentSearch.isBlank()) {
                // A blank or whitespace-only query shows no info message.
                null
            } else {
                "Menampilkan hasil pencarian untuk \"$currentSearch\"."
            },
        )
    }
}

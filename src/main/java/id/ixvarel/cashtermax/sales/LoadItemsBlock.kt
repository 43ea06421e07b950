package id.ixvarel.cashtermax.sales

import id.ixvarel.cashtermax.device.ItemManagementSortOption

/**
 * The repository `loadItems` call; the last parameter is left at its default.
 */
internal suspend fun ItemManagementViewModel.loadItemsBlock(
    searchQuery: String,
    sortOption: ItemManagementSortOption,
): List<ManagedItem> =
    repository.loadItems(
        session,
        searchQuery,
        sortOption,
    )

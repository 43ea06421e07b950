package id.ixvarel.cashtermax.sales

import id.ixvarel.cashtermax.device.ItemManagementSortOption

/**
 * Repository `loadItems` çağrısı; son parametre varsayılan değerinde bırakılır.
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

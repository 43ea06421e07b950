package id.ixvarel.cashtermax.sales

import id.ixvarel.cashtermax.coroutines.IxvarelDispatchers
import id.ixvarel.cashtermax.device.ItemManagementSortOption

import kotlinx.coroutines.withContext

/**
 * Loads the items for a search/sort pair on `IxvarelDispatchers.io`.
 */
internal suspend fun ItemManagementViewModel.loadItemsForQuery(
    pair: Pair<String, ItemManagementSortOption>,
): List<ManagedItem> {
    val searchQuery = pair.first
    val sortOption = pair.second
    // The repository load runs on IxvarelDispatchers.io, so it does not block the thread of the
    // collecting coroutine.
    return withContext(IxvarelDispatchers.io) {
        loadItemsBlock(searchQuery, sortOption)
    }
}

package id.ixvarel.cashtermax.sales

import id.ixvarel.cashtermax.device.ItemManagementSortOption

/**
 * The `combine` body: pairs the search and the sort; the trigger value is not used.
 */
internal fun combineSearchAndSort(
    searchQuery: String,
    sortOption: ItemManagementSortOption,
    trigger: Long,
): Pair<String, ItemManagementSortOption> = searchQuery to sortOption

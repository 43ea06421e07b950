package id.ixvarel.cashtermax.sales

import id.ixvarel.cashtermax.device.ItemManagementSortOption

/**
 * `combine` gövdesi. Arama ve sıralamayı bir çifte sarar; tetikleyici değer kullanılmaz.
 */
internal fun combineSearchAndSort(
    searchQuery: String,
    sortOption: ItemManagementSortOption,
    trigger: Long,
): Pair<String, ItemManagementSortOption> = searchQuery to sortOption

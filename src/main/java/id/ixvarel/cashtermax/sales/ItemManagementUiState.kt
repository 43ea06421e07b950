/*
 * Carries the whole item-management screen state as one immutable value.
 */
package id.ixvarel.cashtermax.sales

import id.ixvarel.cashtermax.device.ItemManagementSortOption

data class ItemManagementUiState(
    val isLoading: Boolean = false,
    val isImportingExcel: Boolean = false,
    val isRecappingStock: Boolean = false,
    val isDeletingAllItems: Boolean = false,
    val searchQuery: String = "",
    val sortOption: ItemManagementSortOption = ItemManagementSortOption.NEWEST_FIRST,
    val items: List<ManagedItem> = emptyList(),
    val editor: ItemEditorUiState? = null,
    val errorMessage: String? = null,
    val infoMessage: String? = null,
) {
    /**
     * Recomputed from items on every read, so three items give "3 barang".
     */
    val itemCountLabel: String
        get() = "${items.size} barang"
}

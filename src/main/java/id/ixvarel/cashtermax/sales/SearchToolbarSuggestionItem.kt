/*
 * Renders one search suggestion row and, where needed, a divider below it. The row is highlighted
 * when its index equals the shared highlightedIndex state. The click handler is a remembered
 * SearchToolbarSuggestionSelect. It gets the same mutable states this class holds, so a click
 * updates state seen by every row.
 */
package id.ixvarel.cashtermax.sales

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class SearchToolbarSuggestionItem(
  private val items: List<SaleCatalogItem>,
  private val onAddItem: (SaleCatalogItem) -> Unit,
  private val onSearchChange: (String) -> Unit,
  private val matchingItems: List<SaleCatalogItem>,
  private val highlightedIndex: MutableIntState,
  private val hasNavigatedSuggestions: MutableState<Boolean>,
  private val pendingScannerSubmit: MutableState<String>,
  private val shouldRefocusSearch: MutableState<Boolean>,
  private val latestSearchInput: MutableState<String>,
) {
  @Composable
  operator fun invoke(scope: LazyItemScope, index: Int) {
    val item = items[index]
    // Reading intValue during composition makes this row recompose whenever the highlighted index
    // moves.
    val isHighlighted = index == highlightedIndex.intValue
    // The keys leave out the MutableState holders because the handler captures them by reference.
    // Only a new index, item or callback rebuilds it.
    val onClick = remember(index, onAddItem, onSearchChange, item) {
      SearchToolbarSuggestionSelect(
        index = index,
        item = item,
        highlightedIndex = highlightedIndex,
        hasNavigatedSuggestions = hasNavigatedSuggestions,
        onAddItem = onAddItem,
        onSearchChange = onSearchChange,
        pendingScannerSubmit = pendingScannerSubmit,
        shouldRefocusSearch = shouldRefocusSearch,
        latestSearchInput = latestSearchInput,
      )
    }
    SuggestionRow(
      item = item,
      isHighlighted = isHighlighted,
      onClick = onClick,
    )
    // With three matching items, lastIndex is 2, so rows 0 and 1 get a divider and row 2 does not.
    if (index < matchingItems.lastIndex) {
      HorizontalDivider(
        color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.45f),
      )
    }
  }
}

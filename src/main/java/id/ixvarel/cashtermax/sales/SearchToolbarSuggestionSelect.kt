/*
 * Handles a click on one suggestion. It stores that suggestion's index as highlighted and marks
 * the suggestions as navigated. Then it passes the callbacks, shared states and item to
 * finishSelection.
 */
package id.ixvarel.cashtermax.sales

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class SearchToolbarSuggestionSelect(
  private val index: Int,
  private val item: SaleCatalogItem,
  private val highlightedIndex: MutableIntState,
  private val hasNavigatedSuggestions: MutableState<Boolean>,
  private val onAddItem: (SaleCatalogItem) -> Unit,
  private val onSearchChange: (String) -> Unit,
  private val pendingScannerSubmit: MutableState<String>,
  private val shouldRefocusSearch: MutableState<Boolean>,
  private val latestSearchInput: MutableState<String>,
) : () -> Unit {
  override operator fun invoke() {
    // Both states are written before finishSelection runs, so anything it reads from them already
    // sees this row as chosen.
    highlightedIndex.intValue = index
    hasNavigatedSuggestions.value = true
    finishSelection(
      onAddItem,
      onSearchChange,
      pendingScannerSubmit,
      shouldRefocusSearch,
      latestSearchInput,
      item,
    )
  }
}

/*
 * Handles key events for the purchase catalog search. An Enter or numpad Enter key-down submits
 * the search through submitPurchaseCatalogSearch, passing the UI state, the pending scanner text
 * and the add-item callback.
 */
package id.ixvarel.cashtermax.sales

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class PurchaseCatalogEnterKeyHandler(
    private val state: PurchaseUiState,
    private val pendingScannerSubmit: MutableState<String>,
    private val onAddItem: (PurchaseCatalogItem) -> Unit,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        val isEnter = event.key == Key.Enter || event.key == Key.NumPadEnter
        // Only key-down submits, so the matching key-up does not submit again. Returning true
        // consumes the event, and every other key returns false so it passes on.
        if (event.type == KeyEventType.KeyDown && isEnter) {
            submitPurchaseCatalogSearch(state, pendingScannerSubmit, onAddItem)
            return true
        }
        return false
    }
}

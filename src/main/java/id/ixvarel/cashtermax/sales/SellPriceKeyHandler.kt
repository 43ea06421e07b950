/*
 * Commits the sell-price editor text on key-down of Enter, numpad Enter or Tab; key-up events are
 * ignored, so one press commits once.
 */
package id.ixvarel.cashtermax.sales

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.input.TextFieldValue

internal class SellPriceKeyHandler(
    private val onCommitSellPrice: (String) -> Unit,
    private val editorValue: MutableState<TextFieldValue>
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        val isCommitKey = event.key == Key.Enter || event.key == Key.NumPadEnter || event.key == Key.Tab
        if (event.type == KeyEventType.KeyDown && isCommitKey) {
            onCommitSellPrice(editorValue.value.text)
        }
        // Never consumes the event, so other handlers, such as focus movement on Tab, can still
        // act on the key.
        return false
    }
}

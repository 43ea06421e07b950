/*
 * A key listener for the quantity editor that commits on Enter, numeric-keypad Enter or Tab. It
 * reads the editor's text from the shared state at the moment the key is pressed, so later edits
 * are not included.
 */
package id.ixvarel.cashtermax.sales

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.input.TextFieldValue

internal class QuantityEditorKeyHandler(
    private val onCommitQuantity: (String) -> Unit,
    private val editorValue: MutableState<TextFieldValue>,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
                val isCommitKey =
                    event.key == Key.Enter ||
                        event.key == Key.NumPadEnter ||
                        event.key == Key.Tab
                // Only KeyDown triggers the commit, so each press commits once rather than again
                // when the key is released.
                if (event.type == KeyEventType.KeyDown && isCommitKey) {
                    onCommitQuantity(editorValue.value.text)
                }
                // Never consumes the event, so the key still reaches the text field
                return false
            }
        }

/*
 * Adapts commitQuantity to a (String) -> Unit, handing it the stored callback, the input state and
 * each entered value.
 */
package id.ixvarel.cashtermax.sales

import androidx.compose.runtime.MutableState

internal class CartLineCardCommitQuantity(
    private val onUpdateQuantity: (String) -> Unit,
    private val quantityInput: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
            commitQuantity(onUpdateQuantity, quantityInput, value)
        }
    }

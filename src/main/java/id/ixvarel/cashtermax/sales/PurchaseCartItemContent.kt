/*
 * Renders one row of a lazy purchase-cart list by reading the line at the given index. Each shared
 * callback takes a uid, so it is wrapped into a per-line action bound to that line's itemUid. The
 * wrappers are remembered, keyed on both the callback and the line, so recomposition reuses the
 * same instances until either changes. All the wrappers are then passed to PurchaseCartLineCard.
 */
package id.ixvarel.cashtermax.sales

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class PurchaseCartItemContent(
    private val items: List<Any>,
    private val onUpdateLineQuantity: (String, String) -> Unit,
    private val onUpdateLineBuyPrice: (String, String) -> Unit,
    private val onIncrementLine: (String) -> Unit,
    private val onDecrementLine: (String) -> Unit,
    private val onRemoveLine: (String) -> Unit,
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        // The cast throws ClassCastException if the element is not a PurchaseCartLine, so items
        // must hold only cart lines and index must be in range.
        val line = items[index] as PurchaseCartLine
        // Keying on the line as well as the callback means a different line landing at this index
        // gets a fresh wrapper rather than one still bound to the old itemUid.
        val onQuantityChange = remember(onUpdateLineQuantity, line) {
            PurchaseCartQuantityUpdate(onUpdateLineQuantity, line)
        }
        val onBuyPriceChange = remember(onUpdateLineBuyPrice, line) {
            PurchaseCartBuyPriceUpdate(onUpdateLineBuyPrice, line)
        }
        val onIncrement = remember(onIncrementLine, line) {
            PurchaseCartIncrement(onIncrementLine, line)
        }
        val onDecrement = remember(onDecrementLine, line) {
            PurchaseCartDecrement(onDecrementLine, line)
        }
        val onRemove = remember(onRemoveLine, line) {
            PurchaseCartRemove(onRemoveLine, line)
        }

        PurchaseCartLineCard(
            line,
            onQuantityChange,
            onBuyPriceChange,
            onIncrement,
            onDecrement,
            onRemove,
        )
    }
}

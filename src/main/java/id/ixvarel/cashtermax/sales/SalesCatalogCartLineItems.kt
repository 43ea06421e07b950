/*
 * Renders one cart line for a lazy list slot. Each invoke looks up the line at the given index. It
 * turns each line-taking callback into a lambda bound to that line, kept with remember, and hands
 * them to CartLineCard. The shared callback list and the items list are fixed for the life of the
 * instance.
 */
package id.ixvarel.cashtermax.sales

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class SalesCatalogCartLineItems(
  private val items: List<SaleCartLine>,
  private val onSelectCartLineMultiPrice: (SaleCartLine, SaleMultiPriceOption?) -> Unit,
  private val onUpdateCartLineQuantity: (SaleCartLine, String) -> Unit,
  private val onUpdateCartLineSellPrice: (SaleCartLine, String) -> Unit,
  private val onIncrementCartLine: (SaleCartLine) -> Unit,
  private val onDecrementCartLine: (SaleCartLine) -> Unit,
  private val onRemoveCartLine: (SaleCartLine) -> Unit,
) {
  @Composable
  operator fun invoke(scope: LazyItemScope, index: Int) {
    // The index must be within items, or List.get throws IndexOutOfBoundsException.
    val line = items[index]
    // remember keeps the same lambda instance while both the callback and the line stay equal. A
    // changed line or callback builds a new lambda, so the card never calls an outdated line.
    val onSelectMultiPrice = remember(onSelectCartLineMultiPrice, line) {
      { price: SaleMultiPriceOption? -> onSelectCartLineMultiPrice(line, price) }
    }
    val onQuantityChange = remember(onUpdateCartLineQuantity, line) {
      { quantity: String -> onUpdateCartLineQuantity(line, quantity) }
    }
    val onSellPriceChange = remember(onUpdateCartLineSellPrice, line) {
      { sellPrice: String -> onUpdateCartLineSellPrice(line, sellPrice) }
    }
    val onIncrement = remember(onIncrementCartLine, line) {
      { onIncrementCartLine(line) }
    }
    val onDecrement = remember(onDecrementCartLine, line) {
      { onDecrementCartLine(line) }
    }
    val onRemove = remember(onRemoveCartLine, line) {
      { onRemoveCartLine(line) }
    }
    CartLineCard(
      line = line,
      onSelectMultiPrice = onSelectMultiPrice,
      onQuantityChange = onQuantityChange,
      onSellPriceChange = onSellPriceChange,
      onIncrement = onIncrement,
      onDecrement = onDecrement,
      onRemove = onRemove,
    )
  }
}

/*
 * A no-argument action that sends the captured cart line's itemUid to the decrement callback.
 */
package id.ixvarel.cashtermax.sales

private class CartLineDecrementAction(
    private val onDecrementCartLine: (String) -> Unit,
    private val line: SaleCartLine,
) : () -> Unit {
    override fun invoke() {
            onDecrementCartLine(line.itemUid)
        }
    }

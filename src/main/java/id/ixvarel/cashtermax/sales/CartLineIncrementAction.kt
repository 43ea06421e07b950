/*
 * A no-argument action that sends the captured cart line's itemUid to the increment callback.
 */
package id.ixvarel.cashtermax.sales

private class CartLineIncrementAction(
    private val onIncrementCartLine: (String) -> Unit,
    private val line: SaleCartLine,
) : () -> Unit {
    override fun invoke() {
            onIncrementCartLine(line.itemUid)
        }
    }

/*
 * A no-argument action that sends the captured cart line's itemUid to the remove callback.
 */
package id.ixvarel.cashtermax.sales

private class CartLineRemoveAction(
    private val onRemoveCartLine: (String) -> Unit,
    private val line: SaleCartLine,
) : () -> Unit {
    override fun invoke() {
            onRemoveCartLine(line.itemUid)
        }
    }

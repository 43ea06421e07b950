/*
 * Binds a cart line to the quantity callback, passing its itemUid and the entered text unchanged.
 */
package id.ixvarel.cashtermax.sales

private class CartLineQuantityUpdater(
    private val onUpdateCartLineQuantity: (String, String) -> Unit,
    private val line: SaleCartLine,
) : (String) -> Unit {
    override fun invoke(value: String) {
            onUpdateCartLineQuantity(line.itemUid, value)
        }
    }

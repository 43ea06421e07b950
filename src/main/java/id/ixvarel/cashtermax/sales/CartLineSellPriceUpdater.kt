/*
 * Binds a cart line to the sell-price callback, passing its itemUid and the entered text
 * unchanged.
 */
package id.ixvarel.cashtermax.sales

private class CartLineSellPriceUpdater(
    private val onUpdateCartLineSellPrice: (String, String) -> Unit,
    private val line: SaleCartLine,
) : (String) -> Unit {
    override fun invoke(value: String) {
            onUpdateCartLineSellPrice(line.itemUid, value)
        }
    }

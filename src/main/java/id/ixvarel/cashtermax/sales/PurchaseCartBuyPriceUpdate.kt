/*
 * Binds one cart line's itemUid to the shared buy-price callback, so callers pass only the edited
 * text.
 */
package id.ixvarel.cashtermax.sales

internal class PurchaseCartBuyPriceUpdate(
    private val onUpdateLineBuyPrice: (String, String) -> Unit,
    private val line: PurchaseCartLine,
) : (String) -> Unit {
    override fun invoke(buyPrice: String) {
        onUpdateLineBuyPrice(line.itemUid, buyPrice)
    }
}

/*
 * Binds one cart line's itemUid to the shared quantity callback, so callers pass only the edited
 * text.
 */
package id.ixvarel.cashtermax.sales

internal class PurchaseCartQuantityUpdate(
    private val onUpdateLineQuantity: (String, String) -> Unit,
    private val line: PurchaseCartLine,
) : (String) -> Unit {
    override fun invoke(quantity: String) {
        onUpdateLineQuantity(line.itemUid, quantity)
    }
}

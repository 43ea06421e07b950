/*
 * Binds one cart line's itemUid to the shared decrement callback, giving a no-argument action.
 */
package id.ixvarel.cashtermax.sales

internal class PurchaseCartDecrement(
    private val onDecrementLine: (String) -> Unit,
    private val line: PurchaseCartLine,
) : () -> Unit {
    override fun invoke() {
        onDecrementLine(line.itemUid)
    }
}

/*
 * Binds one cart line's itemUid to the shared increment callback, giving a no-argument action.
 */
package id.ixvarel.cashtermax.sales

internal class PurchaseCartIncrement(
    private val onIncrementLine: (String) -> Unit,
    private val line: PurchaseCartLine,
) : () -> Unit {
    override fun invoke() {
        onIncrementLine(line.itemUid)
    }
}

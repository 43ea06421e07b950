/*
 * Binds one cart line's itemUid to the shared remove callback as a no-argument action.
 */
package id.ixvarel.cashtermax.sales

internal class PurchaseCartRemove(
    private val onRemoveLine: (String) -> Unit,
    private val line: PurchaseCartLine,
) : () -> Unit {
    override fun invoke() {
        onRemoveLine(line.itemUid)
    }
}

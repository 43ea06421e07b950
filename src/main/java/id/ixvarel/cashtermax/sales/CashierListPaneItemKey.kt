/*
 * Turns a list index into the key of the item at that index.
 */
package id.ixvarel.cashtermax.sales

class CashierListPaneItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

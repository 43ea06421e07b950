/*
 * Adapts an element-based key function to an index-based one by looking up items[index].
 */
package id.ixvarel.cashtermax.sales

class PurchaseCatalogItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

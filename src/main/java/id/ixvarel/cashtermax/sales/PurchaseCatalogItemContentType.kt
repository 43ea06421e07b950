/*
 * Adapts an element-based contentType function to the index-based form by looking up items[index]
 * first.
 */
package id.ixvarel.cashtermax.sales

class PurchaseCatalogItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

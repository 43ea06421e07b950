/*
 * Maps an index to a content type by looking up items[index] first, so an out-of-range index
 * throws.
 */
package id.ixvarel.cashtermax.sales

class SalesCatalogItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
    }

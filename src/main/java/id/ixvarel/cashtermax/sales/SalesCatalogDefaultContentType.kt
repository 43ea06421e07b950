package id.ixvarel.cashtermax.sales

/**
 * Returns null for every item, so no item gets a key of its own.
 */
object SalesCatalogDefaultContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
    }

/*
 * Sales-catalog content-type selector that puts all rows in one type.
 */
package id.ixvarel.cashtermax.sales

/**
 * Returns null for every item, so all items share one content type.
 */
object SalesCatalogDefaultContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
    }

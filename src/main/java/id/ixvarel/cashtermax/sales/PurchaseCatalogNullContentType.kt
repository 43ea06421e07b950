/*
 * Catalog-row content-type selector; every catalog row gets the same null type.
 */
package id.ixvarel.cashtermax.sales

/**
 * Ignores its argument and always yields null, so every item gets the same value.
 */
object PurchaseCatalogNullContentType : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? = null
}

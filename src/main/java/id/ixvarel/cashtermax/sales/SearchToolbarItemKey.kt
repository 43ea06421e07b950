/*
 * Turns an (index, item) key function into an index-only key by reading items[index].
 */
package id.ixvarel.cashtermax.sales

class SearchToolbarItemKey(
  private val key: (Int, SaleCatalogItem) -> Any,
  private val items: List<SaleCatalogItem>,
) : (Int) -> Any {
  override operator fun invoke(index: Int): Any = key(index, items[index])
}

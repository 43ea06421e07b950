package id.ixvarel.cashtermax.sales

class SearchToolbarItemContentType(
  private val items: List<SaleCatalogItem>,
) : (Int) -> Any? {
  /**
   * Returns null for every index that is in range.
   */
  override operator fun invoke(index: Int): Any? {
    // Lookup keeps the index bounds check; all suggestions share no content type.
    items[index]
    return null
  }
}

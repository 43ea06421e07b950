/*
 * Wraps the view model as a string callback; the search text goes unchanged to updateSearch.
 */
package id.ixvarel.cashtermax.sales

private class UpdateSearchReference(private val receiver: ItemManagementViewModel) : (String) -> Unit {
    override fun invoke(value: String) {
        receiver.updateSearch(value)
    }
}

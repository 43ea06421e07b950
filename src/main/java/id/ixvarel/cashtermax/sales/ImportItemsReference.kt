/*
 * Wraps the view model as a no-argument function that starts its item import.
 */
package id.ixvarel.cashtermax.sales

private class ImportItemsReference(private val receiver: ItemManagementViewModel) : () -> Unit {
    override fun invoke() {
        receiver.importItems()
    }
}

/*
 * Wraps the view model as a no-argument function that opens item creation.
 */
package id.ixvarel.cashtermax.sales

private class OpenCreateItemReference(private val receiver: ItemManagementViewModel) : () -> Unit {
    override fun invoke() {
        receiver.openCreateItem()
    }
}

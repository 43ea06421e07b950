/*
 * Wraps the view model as a string callback whose argument goes unchanged to openEditItem.
 */
package id.ixvarel.cashtermax.sales

private class OpenEditItemReference(private val receiver: ItemManagementViewModel) : (String) -> Unit {
    override fun invoke(value: String) {
        receiver.openEditItem(value)
    }
}

/*
 * Wraps the view model as a Boolean callback that passes the stock flag to
 * updateEditorStockEnabled.
 */
package id.ixvarel.cashtermax.sales

private class UpdateEditorStockEnabledReference(private val receiver: ItemManagementViewModel) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        receiver.updateEditorStockEnabled(value)
    }
}

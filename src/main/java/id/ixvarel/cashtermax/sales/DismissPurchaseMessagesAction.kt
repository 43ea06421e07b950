/*
 * No-argument function object that calls dismissMessages on the purchase view model.
 */
package id.ixvarel.cashtermax.sales

private class DismissPurchaseMessagesAction(
    private val viewModel: PurchaseViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.dismissMessages()
    }
}

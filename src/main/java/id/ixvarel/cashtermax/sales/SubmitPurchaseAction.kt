/*
 * No-argument function object that calls submitPurchase on the purchase view model.
 */
package id.ixvarel.cashtermax.sales

private class SubmitPurchaseAction(
    private val viewModel: PurchaseViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.submitPurchase()
    }
}

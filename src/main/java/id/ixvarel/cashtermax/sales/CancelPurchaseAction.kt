/*
 * No-argument function object that calls cancelPurchase on the purchase view model.
 */
package id.ixvarel.cashtermax.sales

private class CancelPurchaseAction(
    private val viewModel: PurchaseViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.cancelPurchase()
    }
}

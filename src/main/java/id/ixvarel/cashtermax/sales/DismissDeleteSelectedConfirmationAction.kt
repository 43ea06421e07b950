/*
 * No-argument function object that calls dismissDeleteSelectedConfirmation on the transaction
 * history view model.
 */
package id.ixvarel.cashtermax.sales

private class DismissDeleteSelectedConfirmationAction(
    private val viewModel: TransactionHistoryViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.dismissDeleteSelectedConfirmation()
    }
}

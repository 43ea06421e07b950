/*
 * No-argument function object that forwards to confirmDeleteSelectedTransaction on the transaction
 * history view model.
 */
package id.ixvarel.cashtermax.sales

private class ConfirmDeleteSelectedTransactionAction(
    private val viewModel: TransactionHistoryViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.confirmDeleteSelectedTransaction()
    }
}

/*
 * No-argument function object that calls requestDeleteAllTransactions on the transaction history
 * view model.
 */
package id.ixvarel.cashtermax.sales

private class RequestDeleteAllTransactionsAction(
    private val viewModel: TransactionHistoryViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.requestDeleteAllTransactions()
    }
}

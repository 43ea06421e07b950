/*
 * No-argument function object that calls requestDeleteSelectedTransaction on the transaction
 * history view model.
 */
package id.ixvarel.cashtermax.sales

private class RequestDeleteSelectedTransactionAction(
    private val viewModel: TransactionHistoryViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.requestDeleteSelectedTransaction()
    }
}

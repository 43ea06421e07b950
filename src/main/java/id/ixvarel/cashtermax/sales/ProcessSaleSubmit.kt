/*
 * Submits a sale through the repository under the current session.
 */
package id.ixvarel.cashtermax.sales

private suspend fun SalesViewModel.submitSaleWork(input: SubmitSaleInput): SubmitSaleResult =
    salesRepository.submitSale(session, input)

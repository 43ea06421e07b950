/*
 * Saves the receipt identity, then reloads the snapshot with both current search queries, so
 * callers receive the snapshot read after the save.
 */
package id.ixvarel.cashtermax.sales

private suspend fun SalesViewModel.saveReceiptIdentityWork(input: SaveReceiptIdentityInput, current: SalesUiState): SalesSnapshot {
    salesRepository.saveReceiptIdentity(session, input)
    return salesRepository.loadSnapshot(
        session = session,
        itemSearchQuery = current.searchQuery,
        customerSearchQuery = current.customerLookupQuery,
    )
}

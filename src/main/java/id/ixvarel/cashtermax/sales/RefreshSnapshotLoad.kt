/*
 * Reloads the snapshot for the current item search, using an empty customer query when it is null.
 */
package id.ixvarel.cashtermax.sales

private suspend fun SalesViewModel.refreshSnapshotWork(current: SalesUiState, customerLookupQuery: String?): SalesSnapshot =
    salesRepository.loadSnapshot(session, current.searchQuery, customerLookupQuery.orEmpty())

/*
 * Reloads the sales snapshot for a new search query, keeping the current customer query.
 */
package id.ixvarel.cashtermax.sales

internal suspend fun SalesViewModel.loadSearchSnapshot(query: String, current: SalesUiState) =
    salesRepository.loadSnapshot(session, query, current.customerLookupQuery)

/*
 * Reloads the sales snapshot for a new customer query, keeping the current search text.
 */
package id.ixvarel.cashtermax.sales

internal suspend fun SalesViewModel.loadCustomerLookupSnapshot(current: SalesUiState, query: String) =
    salesRepository.loadSnapshot(session, current.searchQuery, query)

/*
 * Performs the mutate-then-reload sequence and returns the chosen focus uid with the fresh
 * snapshot. It does not switch dispatcher or catch errors.
 */
package id.ixvarel.cashtermax.sales

private suspend fun SalesViewModel.mutateCashierWork(
    mutation: suspend (SalesRepository) -> String?,
    current: SalesUiState,
    focusUidOnSuccess: String?,
): Pair<String?, SalesSnapshot> {
    val mutatedFocusUid = mutation(salesRepository)
    val snapshot = salesRepository.loadSnapshot(session, current.searchQuery, current.customerLookupQuery)
    val nextFocusUid = focusUidOnSuccess ?: mutatedFocusUid
    return nextFocusUid to snapshot
}

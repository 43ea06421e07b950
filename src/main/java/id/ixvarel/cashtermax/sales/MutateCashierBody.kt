/*
 * Runs a cashier mutation on the IO dispatcher, reloads the sales snapshot with the current search
 * queries, and publishes the merged state as uiState. The state is then marked with a bumped
 * mutation version and a focus uid. Callers pass in current, and the function replaces uiState
 * wholesale from it.
 */
package id.ixvarel.cashtermax.sales

import id.ixvarel.cashtermax.coroutines.IxvarelDispatchers
import kotlinx.coroutines.withContext

internal suspend fun SalesViewModel.mutateCashierBody(
    mutation: suspend (SalesRepository) -> String?,
    current: SalesUiState,
    focusUidOnSuccess: String?,
    successMessage: String?,
) {
    // Any exception from the mutation or the reload keeps current, clearing only isMutatingCashiers
    // and setting an error message.
    runCatching {
        // The mutation and the reload share one IO block, so a failing mutation skips the reload,
        // and a failing reload discards the uid the mutation returned.
        withContext(IxvarelDispatchers.io) {
            val mutatedFocusUid = mutation(salesRepository)
            val snapshot = salesRepository.loadSnapshot(session, current.searchQuery, current.customerLookupQuery)
            // An explicit focusUidOnSuccess wins over the mutation's uid: null with "c7" yields
            // "c7", and "c2" with "c7" yields "c2".
            val nextFocusUid = focusUidOnSuccess ?: mutatedFocusUid
            nextFocusUid to snapshot
        }
    }.onSuccess { (nextFocusUid, snapshot) ->
        onLocalDataChanged()
        // cashierMutationVersion grows by one on each success, so two successes with the same
        // focus uid still produce distinct states.
        uiState =
            mergeSalesSnapshot(
                previousSales = current,
                searchQuery = current.searchQuery,
                customerLookupQuery = current.customerLookupQuery,
                snapshot = snapshot,
                infoMessage = successMessage,
                preferredReceiptUid = current.latestReceiptUid,
            ).copy(
                cashierMutationVersion = current.cashierMutationVersion + 1,
                cashierMutationFocusUid = nextFocusUid,
            )
    }.onFailure { error ->
        uiState =
            current.copy(
                isMutatingCashiers = false,
                errorMessage = error.message ?: "Perubahan kasir gagal diproses.",
                infoMessage = current.infoMessage,
            )
    }
}

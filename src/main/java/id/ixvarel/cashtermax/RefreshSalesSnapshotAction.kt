/*
 * A suspending callable that waits for SalesViewModel.refreshSnapshot, so callers need a coroutine
 * scope.
 */
package id.ixvarel.cashtermax

import id.ixvarel.cashtermax.sales.SalesViewModel

internal class RefreshSalesSnapshotAction(
    private val salesViewModel: SalesViewModel,
) {
    suspend operator fun invoke() {
        salesViewModel.refreshSnapshot()
    }
}

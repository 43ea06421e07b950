/*
 * Loads a waiting historical purchase into the purchase draft, if there is one.
 */
package id.ixvarel.cashtermax.sales

import androidx.compose.runtime.MutableState

internal suspend fun loadPendingPurchaseEdit(
    pendingPurchaseEdit: MutableState<TransactionHistoryPurchaseDetail?>,
    purchaseViewModel: PurchaseViewModel,
) {
    val detail = pendingPurchaseEdit.value ?: return
    purchaseViewModel.loadHistoricalPurchaseDraft(detail)
    // The state is cleared only after the load, so a repeat call returns early at the null check.
    pendingPurchaseEdit.value = null
}

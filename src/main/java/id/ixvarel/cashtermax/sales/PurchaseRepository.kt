/*
 * Declares session-scoped purchase data access: searching items, fetching them by codes, and
 * submitting a purchase.
 */
package id.ixvarel.cashtermax.sales

import id.ixvarel.cashtermax.auth.UserSession

interface PurchaseRepository {
    /**
     * Callers that omit limit pass 30.
     */
    suspend fun loadItems(
        session: UserSession,
        searchQuery: String,
        limit: Int = 30
    ): List<PurchaseCatalogItem>

    suspend fun loadItemsByCodes(session: UserSession, itemCodes: List<String>): List<PurchaseCatalogItem>

    suspend fun submitPurchase(session: UserSession, input: SubmitPurchaseInput): SubmitPurchaseResult
}

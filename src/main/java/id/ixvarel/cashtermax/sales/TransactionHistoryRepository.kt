/*
 * Declares the suspend operations behind transaction history, each scoped to a user session:
 * listing entries by tab and search text up to a limit, loading one detail, and deleting one
 * transaction or all of them.
 */
package id.ixvarel.cashtermax.sales

import id.ixvarel.cashtermax.auth.UserSession

interface TransactionHistoryRepository {
    suspend fun loadEntries(
        session: UserSession,
        tab: TransactionHistoryTab,
        searchQuery: String,
        limit: Int,
    ): List<TransactionHistoryEntry>

    suspend fun loadDetail(
        session: UserSession,
        tab: TransactionHistoryTab,
        payId: Long,
    ): TransactionHistoryDetail?

    suspend fun deleteTransaction(
        session: UserSession,
        tab: TransactionHistoryTab,
        payId: Long,
    )

    suspend fun deleteAllTransactions(
        session: UserSession,
    )
}

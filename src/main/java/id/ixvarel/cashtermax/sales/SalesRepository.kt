/*
 * Declares suspending sales data operations: loading a snapshot for item and customer queries,
 * submitting a sale, fetching receipts, saving print and receipt identity settings, and managing
 * cashiers. Each takes the caller's UserSession first.
 */
package id.ixvarel.cashtermax.sales

import id.ixvarel.cashtermax.auth.UserSession
import id.ixvarel.cashtermax.sales.receipt.SalesPrintSettings
import id.ixvarel.cashtermax.sales.receipt.SalesReceipt

interface SalesRepository {
    /**
     * Both queries are passed in together, with limits defaulting to 24 items and 8 customers when
     * a caller omits them.
     */
    suspend fun loadSnapshot(
        session: UserSession,
        itemSearchQuery: String,
        customerSearchQuery: String,
        itemLimit: Int = 24,
        customerLimit: Int = 8
    ): SalesSnapshot

    suspend fun submitSale(
        session: UserSession,
        input: SubmitSaleInput
    ): SubmitSaleResult

    suspend fun loadReceipt(
        session: UserSession,
        payUid: String
    ): SalesReceipt

    suspend fun savePrintSettings(
        session: UserSession,
        settings: SalesPrintSettings
    )

    suspend fun saveReceiptIdentity(
        session: UserSession,
        input: SaveReceiptIdentityInput
    )

    suspend fun createCashier(
        session: UserSession,
        input: CreateCashierInput
    ): String

    suspend fun updateCashier(
        session: UserSession,
        input: UpdateCashierInput
    )

    /**
     * Takes the PIN alongside the cashier's uid; checking it is up to the implementation.
     */
    suspend fun activateCashier(
        session: UserSession,
        cashierUid: String,
        pin: String
    )

    suspend fun logoutCashier(
        session: UserSession,
        cashierUid: String
    )

    suspend fun deleteCashier(
        session: UserSession,
        cashierUid: String
    )

    suspend fun deleteAllCashiers(
        session: UserSession
    )
}

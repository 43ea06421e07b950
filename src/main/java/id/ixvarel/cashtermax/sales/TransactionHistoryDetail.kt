/*
 * Sealed wrapper of sale or purchase history detail, so an exhaustive when must handle both
 * variants.
 */
package id.ixvarel.cashtermax.sales

sealed interface TransactionHistoryDetail {
    data class Sale(val detail: TransactionHistorySaleDetail) : TransactionHistoryDetail
    data class Purchase(val detail: TransactionHistoryPurchaseDetail) : TransactionHistoryDetail
}

package id.ixvarel.cashtermax.sales

private const val DEFAULT_HISTORY_LIMIT = 1_000

private const val MAX_HISTORY_LIMIT = 5_000

private const val DELETE_ALL_CONFIRMATION = "HAPUS"

/**
 * Gives one payment id for a history entry, whether it is a sale or a purchase.
 */
internal val TransactionHistoryDetail.payId: Long
    get() = when (this) {
        is TransactionHistoryDetail.Sale -> detail.payId
        is TransactionHistoryDetail.Purchase -> detail.payId
    }

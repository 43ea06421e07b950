package id.ixvarel.cashtermax.sales

/**
 * Pairs imported cart lines with a message.
 */
internal data class ImportPurchaseExcelResult(
    val cartLines: List<PurchaseCartLine>,
    val message: String
)

package id.ixvarel.cashtermax.sales

/**
 * Pairs imported cart lines with a message; private, so file-local only.
 */
private data class ImportPurchaseExcelResult(
    val cartLines: List<PurchaseCartLine>,
    val message: String
)

/*
 * Holds one stock item row for reports. matchesQuery matches every item on a blank query;
 * otherwise it checks the code or name case-insensitively, treating null as empty.
 */
package id.ixvarel.cashtermax.report

internal data class ReportStockItemRecord(
    val rowId: Long,
    val uid: String,
    val itemCode: String?,
    val itemName: String?,
    val buyPrice: Double?,
    val sellPrice: Double,
    val stock: Double?,
    val stockEnabled: Boolean,
    val unit: String?,
    val discount: Double?,
    val discountType: Int
) {
    fun matchesQuery(query: String): Boolean {
        if (query.isBlank()) return true
        return itemCode.orEmpty().contains(query, ignoreCase = true) ||
            itemName.orEmpty().contains(query, ignoreCase = true)
    }
}

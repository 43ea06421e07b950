/*
 * Reports how many items a bulk operation affected, along with a message.
 */
package id.ixvarel.cashtermax.sales

data class ItemBulkOperationResult(
    val affectedCount: Int,
    val message: String
)

/*
 * Nullable fields of one item row shown in a workspace item preview.
 */
package id.ixvarel.cashtermax.workspace

data class ItemPreview(
    val itemCode: String?,
    val itemName: String?,
    val sellPrice: Double?,
    val stock: Double?,
)

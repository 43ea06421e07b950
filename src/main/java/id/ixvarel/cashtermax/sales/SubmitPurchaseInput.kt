/*
 * Carries purchase lines; editPayId defaults to null, and autoUpdateItemBuyPrice defaults to
 * false.
 */
package id.ixvarel.cashtermax.sales

data class SubmitPurchaseInput(
    val editPayId: Long? = null,
    val autoUpdateItemBuyPrice: Boolean = false,
    val lines: List<PurchaseLineInput>,
)

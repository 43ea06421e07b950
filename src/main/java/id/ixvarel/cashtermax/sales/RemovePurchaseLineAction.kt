/*
 * Function object that takes a line id and forwards it to removeLine.
 */
package id.ixvarel.cashtermax.sales

private class RemovePurchaseLineAction(
    private val viewModel: PurchaseViewModel,
) : (String) -> Unit {
    override fun invoke(lineId: String) {
        viewModel.removeLine(lineId)
    }
}

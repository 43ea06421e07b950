/*
 * Function object that takes a line id and forwards it to decrementLine.
 */
package id.ixvarel.cashtermax.sales

private class DecrementPurchaseLineAction(
    private val viewModel: PurchaseViewModel,
) : (String) -> Unit {
    override fun invoke(lineId: String) {
        viewModel.decrementLine(lineId)
    }
}

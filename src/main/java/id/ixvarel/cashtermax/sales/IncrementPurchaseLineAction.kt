/*
 * Function object that takes a line id and forwards it to incrementLine.
 */
package id.ixvarel.cashtermax.sales

private class IncrementPurchaseLineAction(
    private val viewModel: PurchaseViewModel,
) : (String) -> Unit {
    override fun invoke(lineId: String) {
        viewModel.incrementLine(lineId)
    }
}

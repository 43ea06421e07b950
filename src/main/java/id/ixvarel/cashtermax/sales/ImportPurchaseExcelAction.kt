/*
 * No-argument function object that calls importExcel on the purchase view model.
 */
package id.ixvarel.cashtermax.sales

private class ImportPurchaseExcelAction(
    private val viewModel: PurchaseViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.importExcel()
    }
}

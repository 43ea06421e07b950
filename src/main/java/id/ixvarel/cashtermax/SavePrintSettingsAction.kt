/*
 * Implements (SalesPrintSettings) -> Unit and passes the given settings unchanged to
 * SalesViewModel.savePrintSettings for callers that hold a settings value.
 */
package id.ixvarel.cashtermax

import id.ixvarel.cashtermax.sales.SalesViewModel
import id.ixvarel.cashtermax.sales.receipt.SalesPrintSettings

internal class SavePrintSettingsAction(
    private val viewModel: SalesViewModel,
) : (SalesPrintSettings) -> Unit {
    override fun invoke(settings: SalesPrintSettings) {
        viewModel.savePrintSettings(settings)
    }
}

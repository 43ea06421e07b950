/*
 * Stores print settings through the repository for the current session, returning nothing.
 */
package id.ixvarel.cashtermax.sales

import id.ixvarel.cashtermax.sales.receipt.SalesPrintSettings

private suspend fun SalesViewModel.savePrintSettingsWork(settings: SalesPrintSettings) {
    salesRepository.savePrintSettings(session, settings)
}

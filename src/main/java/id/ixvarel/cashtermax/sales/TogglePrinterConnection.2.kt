package id.ixvarel.cashtermax.sales

/**
 * Toggle semantics: the same call connects or disconnects, whichever viewModel decides.
 */
private class TogglePrinterConnection(
    private val viewModel: SalesViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.togglePrinterConnection()
    }
}

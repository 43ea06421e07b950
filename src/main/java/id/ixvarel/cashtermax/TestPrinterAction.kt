/*
 * Forwards each invocation to SalesViewModel.testPrinter through the () -> Unit function type.
 */
package id.ixvarel.cashtermax

import id.ixvarel.cashtermax.sales.SalesViewModel

internal class TestPrinterAction(
    private val viewModel: SalesViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.testPrinter()
    }
}

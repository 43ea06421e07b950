/*
 * Forwards each invocation to SalesViewModel.processSale through the () -> Unit function type.
 */
package id.ixvarel.cashtermax

import id.ixvarel.cashtermax.sales.SalesViewModel

internal class ProcessSaleAction(
    private val viewModel: SalesViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.processSale()
    }
}

/*
 * Implements (SaveReceiptIdentityInput) -> Unit and passes the given input unchanged to
 * SalesViewModel.saveReceiptIdentity for callers that hold an input value.
 */
package id.ixvarel.cashtermax

import id.ixvarel.cashtermax.sales.SalesViewModel
import id.ixvarel.cashtermax.sales.SaveReceiptIdentityInput

internal class SaveReceiptIdentityAction(
    private val viewModel: SalesViewModel,
) : (SaveReceiptIdentityInput) -> Unit {
    override fun invoke(input: SaveReceiptIdentityInput) {
        viewModel.saveReceiptIdentity(input)
    }
}

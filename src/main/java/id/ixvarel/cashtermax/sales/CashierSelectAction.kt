/*
 * Click callback that passes the captured cashier's uid to the selection handler.
 */
package id.ixvarel.cashtermax.sales

internal class CashierSelectAction(
    private val onSelectCashier: (String) -> Unit,
    private val cashier: SaleCashier
) : () -> Unit {
    override fun invoke() {
        onSelectCashier(cashier.uid)
    }
}

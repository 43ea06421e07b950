/*
 * Wraps the view model as a no-argument function that starts its multi-price import.
 */
package id.ixvarel.cashtermax.sales

private class ImportMultiPricesReference(private val receiver: ItemManagementViewModel) : () -> Unit {
    override fun invoke() {
        receiver.importMultiPrices()
    }
}

/*
 * Binds a cart line to the multi-price callback, so each chosen option is reported along with that
 * line's itemUid.
 */
package id.ixvarel.cashtermax.sales

private class CartLineMultiPriceSelector(
    private val onSelectCartLineMultiPrice: (String, SaleMultiPriceOption) -> Unit,
    private val line: SaleCartLine,
) : (SaleMultiPriceOption) -> Unit {
    override fun invoke(option: SaleMultiPriceOption) {
            onSelectCartLineMultiPrice(line.itemUid, option)
        }
    }

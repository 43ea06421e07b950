/*
 * Key function that returns null for every item, whatever its type.
 */
package id.ixvarel.cashtermax.sales

object CashierListDefaultKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}

/*
 * Names two content choices, cart and summary, in declared order.
 */
package id.ixvarel.cashtermax.sales

enum class SalesCompactContentTab {
    CART,
    SUMMARY
}

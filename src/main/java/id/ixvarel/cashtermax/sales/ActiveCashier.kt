/*
 * Pairs a cashier's numeric id with a name, and data class equality compares both fields.
 */
package id.ixvarel.cashtermax.sales

data class ActiveCashier(val id: Long, val name: String)

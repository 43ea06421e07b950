/*
 * Customer record where only name is non-null; uid, phone and email may be null.
 */
package id.ixvarel.cashtermax.sales

data class SaleCustomerInput(
    val uid: String?,
    val name: String,
    val phone: String?,
    val email: String?,
)

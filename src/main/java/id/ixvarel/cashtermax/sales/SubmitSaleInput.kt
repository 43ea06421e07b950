/*
 * Carries what a sale submission needs: payment method and amount, transaction discount and tax
 * with their modes, item lines, and a nullable customer.
 */
package id.ixvarel.cashtermax.sales

data class SubmitSaleInput(
    val editPayId: Long? = null,
    val paymentMethod: String,
    val payAmount: Double,
    val transactionDiscountMode: SaleAdjustmentMode,
    val transactionDiscountValue: Double,
    val taxMode: SaleAdjustmentMode,
    val taxValue: Double,
    val lines: List<SaleLineInput>,
    val customer: SaleCustomerInput?
)

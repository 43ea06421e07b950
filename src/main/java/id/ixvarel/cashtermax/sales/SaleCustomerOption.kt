/*
 * Holds a customer's contact details plus a derived label for display.
 */
package id.ixvarel.cashtermax.sales

data class SaleCustomerOption(
    val uid: String,
    val name: String,
    val phone: String?,
    val email: String?
) {
    /**
     * Uses the name, else a non-blank phone, else the email, or empty.
     */
    val displayLabel: String
        get() = name.ifBlank { phone?.takeIf { it.isNotBlank() } ?: email.orEmpty() }
}

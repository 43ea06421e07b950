/*
 * Customer form state whose fields all default to empty or null.
 */
package id.ixvarel.cashtermax.sales

data class SaleCustomerDraft(
    val uid: String? = null,
    val name: String = "",
    val phone: String = "",
    val email: String = "",
) {
    /**
     * Whitespace-only text counts as empty; uid is not checked.
     */
    val hasAnyValue: Boolean
        get() = name.isNotBlank() || phone.isNotBlank() || email.isNotBlank()
}

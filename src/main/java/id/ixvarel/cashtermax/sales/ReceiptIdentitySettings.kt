/*
 * Holds the shop identity and logo options for receipts, and every field defaults to an empty
 * string, false or null.
 */
package id.ixvarel.cashtermax.sales

data class ReceiptIdentitySettings(
    val shopName: String = "",
    val shopAddress: String = "",
    val shopPhone: String = "",
    val footer: String = "",
    val printLogo: Boolean = false,
    val hasStoredLogo: Boolean = false,
    val storedLogoFilePath: String? = null
)

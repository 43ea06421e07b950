/*
 * Holds receipt shop text and logo options; the new logo path defaults to null, and removal
 * defaults to false.
 */
package id.ixvarel.cashtermax.sales

data class SaveReceiptIdentityInput(
    val shopName: String,
    val shopAddress: String,
    val shopPhone: String,
    val footer: String,
    val printLogo: Boolean,
    val newLogoSourcePath: String? = null,
    val removeStoredLogo: Boolean = false,
)

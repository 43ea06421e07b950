/*
 * Entitlement state with an optional expiry and message, where only EXPIRED blocks sales and
 * UNVERIFIED still allows them.
 */
package id.ixvarel.cashtermax.sales

data class DesktopEntitlement(
    val status: DesktopEntitlementStatus,
    val activeUntilEpochMillis: Long? = null,
    val message: String? = null,
) {
    val canProcessSale: Boolean
        get() = status != DesktopEntitlementStatus.EXPIRED
}

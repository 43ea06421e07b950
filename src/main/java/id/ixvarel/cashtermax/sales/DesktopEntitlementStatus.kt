/*
 * Entitlement states, of which DesktopEntitlement treats only EXPIRED as blocking sales.
 */
package id.ixvarel.cashtermax.sales

enum class DesktopEntitlementStatus {
    ACTIVE,
    EXPIRED,
    UNVERIFIED,
}

/*
 * Holds the API key and sync base URL used for entitlement checks.
 */
package id.ixvarel.cashtermax.auth

internal data class DesktopEntitlementConfig(
    val firebaseApiKey: String,
    val baseUrl: String,
)

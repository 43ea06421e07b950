/*
 * Fetches the user's active period for a platform, which defaults to "desktop", from the given
 * base URL.
 */
package id.ixvarel.cashtermax.auth

interface DesktopEntitlementApiService {
    suspend fun fetchDesktopEntitlement(
        baseUrl: String,
        authorization: String,
        platform: String = "desktop",
    ): GetUserPlatformActivePeriodResponse
}

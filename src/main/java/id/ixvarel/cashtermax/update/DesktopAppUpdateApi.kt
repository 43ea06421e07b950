/*
 * Fetches update details for a base URL, version and platform, defaulting to windows.
 */
package id.ixvarel.cashtermax.update

interface DesktopAppUpdateApi {
    suspend fun fetchDesktopAppUpdate(
        baseUrl: String,
        currentVersion: String,
        platform: String = "windows",
    ): DesktopAppUpdateResponse
}

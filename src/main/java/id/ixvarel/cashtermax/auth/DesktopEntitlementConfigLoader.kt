/*
 * Builds the entitlement-check configuration from runtime settings, requiring the Firebase API key
 * and normalizing the sync base URL so it always ends with a slash.
 */
package id.ixvarel.cashtermax.auth

internal class DesktopEntitlementConfigLoader(
    private val runtimeConfigLoader: DesktopRuntimeConfigLoader,
) {
    fun load(): DesktopEntitlementConfig {
        val runtimeConfig = runtimeConfigLoader.load()
        val firebaseApiKey = checkNotNull(runtimeConfig.firebaseApiKey) {
            "Firebase API key belum ditemukan untuk cek masa aktif desktop. " +
                "Tambahkan `cashtermax.firebaseApiKey` di build config, local.properties, atau " +
                "env `CASHTERMAX_FIREBASE_API_KEY`."
        }
        return DesktopEntitlementConfig(
            firebaseApiKey = firebaseApiKey,
            baseUrl = runtimeConfig.syncBaseUrl
                ?.takeIf(String::isNotBlank)
                ?.let { value -> if (value.endsWith("/")) value else "$value/" }
                ?: DEFAULT_SYNC_BASE_URL,
        )
    }

    private companion object {
        const val DEFAULT_SYNC_BASE_URL = "https://sync.example/apps/cashtermax/"
    }
}

/*
 * Builds an ItemSyncConfig from the desktop runtime config, failing when the API key is absent and
 * otherwise falling back to a default base URL.
 */
package id.ixvarel.cashtermax.sync

import id.ixvarel.cashtermax.auth.DesktopRuntimeConfigLoader

internal class ItemSyncConfigLoader(
    private val runtimeConfigLoader: DesktopRuntimeConfigLoader
) {
    fun load(): ItemSyncConfig {
        val runtimeConfig = runtimeConfigLoader.load()
        // A null key throws IllegalStateException through error(), so load() never returns a
        // config without a key.
        val apiKey = runtimeConfig.firebaseApiKey
            ?: error(
                "Firebase API key belum ditemukan untuk sync. " +
                    "Tambahkan `cashtermax.firebaseApiKey` di build config, local.properties, atau env `CASHTERMAX_FIREBASE_API_KEY`."
            )
        // Null, empty and whitespace-only values all fall back to the default.
        val baseUrl = runtimeConfig.syncBaseUrl?.takeIf { it.isNotBlank() } ?: DEFAULT_SYNC_BASE_URL
        return ItemSyncConfig(
            firebaseApiKey = apiKey,
            // Ensure the base URL always ends with a slash
            baseUrl = if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"
        )
    }

    private companion object {
        const val DEFAULT_SYNC_BASE_URL = "https://sync.example/apps/cashtermax/"
    }
}

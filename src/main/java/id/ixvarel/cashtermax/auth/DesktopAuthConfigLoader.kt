/*
 * Turns the runtime configuration into a desktop sign-in configuration and fails early with a
 * descriptive message when a required value is missing. The client ID and Firebase API key must be
 * present, the client secret and project ID pass through as nullable, and the three URLs are
 * copied unchanged.
 */
package id.ixvarel.cashtermax.auth

internal class DesktopAuthConfigLoader(
    private val runtimeConfigLoader: DesktopRuntimeConfigLoader,
) {
    /**
     * Calls the runtime loader on every invocation; this class keeps no cached result.
     */
    fun load(): DesktopAuthConfig {
        val runtimeConfig = runtimeConfigLoader.load()
        // checkNotNull throws IllegalStateException carrying the built message, so a missing
        // client ID stops loading before the API key is checked.
        val googleDesktopClientId = checkNotNull(runtimeConfig.googleDesktopClientId) {
            buildString {
                append("Google Desktop Client ID belum dikonfigurasi. ")
                append("Tambahkan `cashtermax.googleDesktopClientId` di build config, local.properties, atau env ")
                append("`CASHTERMAX_GOOGLE_DESKTOP_CLIENT_ID`. ")
                // This hint appears only when the legacy services file supplied a web client ID,
                // because that ID cannot replace a Desktop App client.
                if (runtimeConfig.googleServices?.webClientId != null) {
                    append("Legacy google-services.json hanya menyediakan Web Client ID; ")
                    append("untuk desktop browser flow Anda tetap perlu OAuth client type Desktop App.")
                }
            }
        }
        // The secret is optional and is passed through without any check.
        val googleDesktopClientSecret = runtimeConfig.googleDesktopClientSecret
        val firebaseApiKey = checkNotNull(runtimeConfig.firebaseApiKey) {
            buildString {
                append("Firebase API key belum ditemukan. ")
                append("Tambahkan `cashtermax.firebaseApiKey` di build config, local.properties ")
                append("atau env `CASHTERMAX_FIREBASE_API_KEY`. ")
                append("Di macOS developer machine, key ini bisa terbaca otomatis dari ")
                append("`androidLegacy/app/google-services.json`, tetapi fallback itu tidak ada ")
                append("pada clone bersih atau mesin Windows.")
            }
        }
        return DesktopAuthConfig(
            googleDesktopClientId = googleDesktopClientId,
            googleDesktopClientSecret = googleDesktopClientSecret,
            firebaseApiKey = firebaseApiKey,
            firebaseProjectId = runtimeConfig.firebaseProjectId,
            googleAuthorizationUrl = runtimeConfig.googleAuthorizationUrl,
            googleTokenUrl = runtimeConfig.googleTokenUrl,
            firebaseSignInUrl = runtimeConfig.firebaseSignInUrl,
        )
    }
}

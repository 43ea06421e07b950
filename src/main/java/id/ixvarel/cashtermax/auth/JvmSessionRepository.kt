/*
 * Persists the signed-in user session as JSON in the device settings store under a single key.
 * Sign-in gets a session from the auth client and saves it, the cached lookup decodes it back, and
 * sign-out deletes the key.
 */
package id.ixvarel.cashtermax.auth

import id.ixvarel.cashtermax.device.DeviceSettingsStore
import kotlinx.serialization.json.Json

private const val USER_SESSION_KEY = "session.user_session"

internal class JvmSessionRepository(
    private val deviceSettingsStore: DeviceSettingsStore,
    private val authClient: DesktopGoogleAuthClient,
    private val json: Json,
) : SessionRepository {
    override suspend fun getCachedSession(): UserSession? {
        val raw = deviceSettingsStore.getString(USER_SESSION_KEY) ?: return null
        // Throws if the stored text is not valid UserSession JSON.
        return json.decodeFromString(UserSession.serializer(), raw)
    }

    override suspend fun signInWithGoogle(onBrowserUnavailable: (String) -> Unit): UserSession {
        val session = authClient.signIn(onBrowserUnavailable)
        deviceSettingsStore.putString(USER_SESSION_KEY, json.encodeToString(UserSession.serializer(), session))
        return session
    }

    override suspend fun signOut() {
        deviceSettingsStore.remove(USER_SESSION_KEY)
    }
}

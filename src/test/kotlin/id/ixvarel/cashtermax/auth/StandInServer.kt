/*
 * Runs a Python script as a local HTTP server for the tests and routes the app's outside endpoints
 * to it through JVM-wide system properties. The constructor finds the script, starts it on a free
 * port, and blocks until the script prints its base URL. It then sets one cashtermax.* property
 * per PROPERTIES entry. Code that reads these properties must run after construction. Since the
 * properties are global, only one instance should be open at a time, and close() must run before
 * the next one starts.
 */
package id.ixvarel.cashtermax.auth

import com.russhwolf.settings.PreferencesSettings
import id.ixvarel.cashtermax.device.DeviceSettingsStore
import java.net.ServerSocket
import java.nio.file.Files
import java.nio.file.Paths
import java.util.Base64
import java.util.prefs.Preferences

/**
 * Starts stubs/stand_in_server.py on a free port and points every outside endpoint of the app at
 * it through the cashtermax.* system properties; close() stops it and clears them.
 */
class StandInServer : AutoCloseable {
    private val process: Process
    val baseUrl: String

    init {
        // Looks in a system property first, then the environment variable, then the working
        // directory.
        val start = System.getProperty("cashtermax.projectDir") ?: System.getenv("CASHTERMAX_PROJECT_DIR") ?: System.getProperty("user.dir")
        // Walks from the start directory up through its parents; first() throws if no ancestor
        // holds the script.
        val script = generateSequence(Paths.get(start).toAbsolutePath()) { it.parent }
            .map { it.resolve("stubs/stand_in_server.py") }
            .first { Files.exists(it) }
        // Binding port 0 asks the OS for a free port; the socket is closed before the script binds
        // that port.
        val port = ServerSocket(0).use { it.localPort }
        // Stderr is discarded; stdout is kept for the line read next.
        process = ProcessBuilder("python3", script.toString(), port.toString())
            .redirectError(ProcessBuilder.Redirect.DISCARD)
            .start()
        // First line: "stand-in server on http://127.0.0.1:PORT/"
        baseUrl = process.inputStream.bufferedReader().readLine().substringAfter(" on ").trim()
        // For example, cashtermax.syncBaseUrl becomes baseUrl + "apps/cashtermax/".
        PROPERTIES.forEach { (key, path) -> System.setProperty("cashtermax.$key", baseUrl + path) }
    }

    override fun close() {
        // Clearing the keys also removes the values tests set on them, such as a closed-port
        // syncBaseUrl.
        process.destroy()
        PROPERTIES.keys.forEach { System.clearProperty("cashtermax.$it") }
    }

    companion object {
        /**
         * Key suffixes of the cashtermax.* properties, mapped to paths relative to baseUrl.
         */
        val PROPERTIES = mapOf(
            "syncBaseUrl" to "apps/cashtermax/",
            "googleAuthorizationUrl" to "o/oauth2/v2/auth",
            "googleTokenUrl" to "token",
            "firebaseSignInUrl" to "v1/accounts:signInWithIdp",
            "firebaseTokenRefreshUrl" to "v1/token",
        )

        /** A port nothing listens on. */
        fun closedPortUrl(): String = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/"

        /**
         * Each call gets its own preferences node named after System.nanoTime(), so tests do not
         * share stored state.
         */
        fun freshStore() = DeviceSettingsStore(PreferencesSettings(Preferences.userRoot().node("app-test-${System.nanoTime()}")))

        /** A session as the stand-in's Firebase sign-in makes it (unsigned JWT, refresh token). */
        fun standInSession(email: String): UserSession {
            // URL-safe Base64 with no padding, the form used for JWT segments.
            val encoder = Base64.getUrlEncoder().withoutPadding()
            val uid = "uid-" + email.substringBefore("@")
            val payload = encoder.encodeToString("""{"sub":"$uid","user_id":"$uid","email":"$email"}""".toByteArray())
            // The same email always gives the same session, and lastAuthenticatedAtEpochMillis is
            // 0.
            return UserSession(
                userId = uid,
                email = email,
                displayName = email.substringBefore("@"),
                authProvider = "google.com",
                lastAuthenticatedAtEpochMillis = 0L,
                firebaseIdToken = "eyJhbGciOiJub25lIn0.$payload.sig",
                firebaseRefreshToken = "rt." + encoder.encodeToString(email.toByteArray()),
            )
        }
    }
}

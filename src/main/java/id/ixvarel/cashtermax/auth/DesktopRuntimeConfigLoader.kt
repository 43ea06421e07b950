/*
 * Builds a DesktopRuntimeConfig by merging JVM system properties, environment variables, a
 * local.properties file and a google-services.json summary. Both files are found by walking up
 * from the project root and are read on each load call; a missing file adds nothing. Each setting
 * takes the first non-blank, trimmed value from its own ordered candidate list. The endpoint URLs
 * fall back to the constructor defaults of DesktopRuntimeConfig.
 */
package id.ixvarel.cashtermax.auth

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.util.Properties
import kotlinx.serialization.json.Json

/**
 * projectRoot defaults to the working directory at construction time; json is only passed on to
 * parseGoogleServicesSummary.
 */
class DesktopRuntimeConfigLoader(
    private val projectRoot: Path = Paths.get("").toAbsolutePath(),
    private val json: Json
) {
    fun load(): DesktopRuntimeConfig {
        val localPropertiesPath = findProjectFile("local.properties")
        val googleServicesPath = findProjectFile("androidLegacy/app/google-services.json")
        val localProperties = loadProperties(localPropertiesPath)
        val googleServices = loadGoogleServices(googleServicesPath)
        // Built only to read the default endpoint URLs, so those values are declared in one place.
        val defaults = DesktopRuntimeConfig()
        // The sign-in endpoints: system property, environment, local.properties, then today's address.
        fun endpoint(key: String, envName: String, default: String): String = firstNonBlank(
            System.getProperty("cashtermax.$key"),
            System.getenv(envName),
            localProperties.getProperty("cashtermax.$key")
        ) ?: default

        // Each field below is resolved independently from its own ordered list, and a system
        // property always wins over the matching environment variable.
        return DesktopRuntimeConfig(
            googleDesktopClientId = firstNonBlank(
                System.getProperty("cashtermax.googleDesktopClientId"),
                System.getenv("CASHTERMAX_GOOGLE_DESKTOP_CLIENT_ID"),
                "YOUR_GOOGLE_DESKTOP_CLIENT_ID",
                localProperties.getProperty("cashtermax.googleDesktopClientId")
            ),
            googleDesktopClientSecret = firstNonBlank(
                System.getProperty("cashtermax.googleDesktopClientSecret"),
                System.getenv("CASHTERMAX_GOOGLE_DESKTOP_CLIENT_SECRET"),
                "YOUR_GOOGLE_DESKTOP_CLIENT_SECRET",
                localProperties.getProperty("cashtermax.googleDesktopClientSecret")
            ),
            firebaseApiKey = firstNonBlank(
                System.getProperty("cashtermax.firebaseApiKey"),
                System.getenv("CASHTERMAX_FIREBASE_API_KEY"),
                "YOUR_FIREBASE_API_KEY",
                localProperties.getProperty("cashtermax.firebaseApiKey"),
                googleServices?.apiKey
            ),
            firebaseProjectId = firstNonBlank(
                System.getProperty("cashtermax.firebaseProjectId"),
                System.getenv("CASHTERMAX_FIREBASE_PROJECT_ID"),
                "",
                localProperties.getProperty("cashtermax.firebaseProjectId"),
                googleServices?.projectId
            ),
            syncBaseUrl = firstNonBlank(
                System.getProperty("cashtermax.syncBaseUrl"),
                System.getenv("CASHTERMAX_SYNC_BASE_URL"),
                "",
                localProperties.getProperty("cashtermax.syncBaseUrl")
            ),
            googleServices = googleServices,
            googleAuthorizationUrl = endpoint("googleAuthorizationUrl", "CASHTERMAX_GOOGLE_AUTHORIZATION_URL", defaults.googleAuthorizationUrl),
            googleTokenUrl = endpoint("googleTokenUrl", "CASHTERMAX_GOOGLE_TOKEN_URL", defaults.googleTokenUrl),
            firebaseSignInUrl = endpoint("firebaseSignInUrl", "CASHTERMAX_FIREBASE_SIGN_IN_URL", defaults.firebaseSignInUrl),
            firebaseTokenRefreshUrl = endpoint("firebaseTokenRefreshUrl", "CASHTERMAX_FIREBASE_TOKEN_REFRESH_URL", defaults.firebaseTokenRefreshUrl),
        )
    }

    /**
     * A null or nonexistent path yields empty Properties, so every getProperty lookup returns null
     * and that candidate is skipped.
     */
    private fun loadProperties(path: Path?): Properties {
        val properties = Properties()
        if (path != null && Files.exists(path)) {
            Files.newInputStream(path).use(properties::load)
        }
        return properties
    }

    /**
     * Returns null when the file is absent, so the googleServices candidates in load are skipped.
     */
    private fun loadGoogleServices(path: Path?): GoogleServicesSummary? {
        if (path == null || !Files.exists(path)) {
            return null
        }
        val raw = Files.readString(path)
        return parseGoogleServicesSummary(json, raw)
    }

    // Looks for the file in the project root and up to seven parent directories.
    private fun findProjectFile(relativePath: String): Path? {
        var current: Path? = projectRoot
        // Checks the root plus at most seven ancestors; starting from /a/b it tries /a/b/x, /a/x
        // and /x, then stops because / has no parent.
        repeat(8) {
            val candidate = current?.resolve(relativePath)?.normalize()
            if (candidate != null && Files.exists(candidate)) {
                return candidate
            }
            // The elvis return exits the whole function, not just this iteration.
            current = current?.parent ?: return null
        }
        return null
    }

    /**
     * Whitespace-only values count as missing and only the chosen value is trimmed, so (null, "
     * ", " k ") gives "k"; if every value is blank the result is null.
     */
    private fun firstNonBlank(vararg values: String?): String? =
        values.firstOrNull { !it.isNullOrBlank() }?.trim()
}

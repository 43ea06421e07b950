/*
 * Holds the resolved desktop OAuth client credentials, Firebase settings, sync base URL and the
 * sign-in endpoints. All fields are nullable except the four endpoint URLs, which default to
 * Google's public addresses.
 */
package id.ixvarel.cashtermax.auth

data class DesktopRuntimeConfig(
    val googleDesktopClientId: String? = null,
    val googleDesktopClientSecret: String? = null,
    val firebaseApiKey: String? = null,
    val firebaseProjectId: String? = null,
    val syncBaseUrl: String? = null,
    val googleServices: GoogleServicesSummary? = null,
    val googleAuthorizationUrl: String = "https://accounts.google.com/o/oauth2/v2/auth",
    val googleTokenUrl: String = "https://oauth2.googleapis.com/token",
    val firebaseSignInUrl: String = "https://identitytoolkit.googleapis.com/v1/accounts:signInWithIdp",
    val firebaseTokenRefreshUrl: String = "https://securetoken.googleapis.com/v1/token",
)

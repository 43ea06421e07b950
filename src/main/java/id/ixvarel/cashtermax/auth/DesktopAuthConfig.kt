/*
 * Holds the client credentials and endpoint URLs for desktop sign-in; the client secret and
 * project ID may be null.
 */
package id.ixvarel.cashtermax.auth

data class DesktopAuthConfig(
    val googleDesktopClientId: String,
    val googleDesktopClientSecret: String?,
    val firebaseApiKey: String,
    val firebaseProjectId: String?,
    val googleAuthorizationUrl: String,
    val googleTokenUrl: String,
    val firebaseSignInUrl: String,
)

/*
 * Declares two suspending desktop sign-in exchanges: an authorization code with its verifier for a
 * Google token, and a Google ID token for a Firebase sign-in.
 */
package id.ixvarel.cashtermax.auth

interface DesktopAuthApiService {
    suspend fun exchangeAuthorizationCode(
        config: DesktopAuthConfig,
        code: String,
        codeVerifier: String,
        redirectUri: String,
    ): GoogleTokenResponse

    suspend fun exchangeFirebaseSession(
        config: DesktopAuthConfig,
        googleIdToken: String,
        redirectUri: String,
    ): FirebaseSignInResponse
}

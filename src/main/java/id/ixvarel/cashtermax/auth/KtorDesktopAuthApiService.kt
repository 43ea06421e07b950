/*
 * Signs in a desktop user in two HTTP steps. exchangeAuthorizationCode trades a Google
 * authorization code and its PKCE verifier at the Google token endpoint for a token response, and
 * exchangeFirebaseSession posts a Google ID token to the Firebase sign-in endpoint to get a
 * Firebase session. Both calls share one HttpClient and one Json. A non-success status throws
 * IllegalStateException carrying the status code and a short error detail. A success response
 * missing the required tokens also throws.
 */
package id.ixvarel.cashtermax.auth

import id.ixvarel.cashtermax.network.IxvarelHttpClientConfig
import id.ixvarel.cashtermax.network.createIxvarelHttpClient
import id.ixvarel.cashtermax.network.formUrlEncode
import id.ixvarel.cashtermax.network.isSuccessStatus
import id.ixvarel.cashtermax.network.urlEncode
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

/**
 * When no client is passed, one is built from the same Json with 30-second connect and socket
 * timeouts.
 */
class KtorDesktopAuthApiService(
    private val json: Json,
    private val httpClient: HttpClient =
        createIxvarelHttpClient(
            json,
            IxvarelHttpClientConfig(
                true,
                connectTimeoutMillis = 30_000L,
                socketTimeoutMillis = 30_000L,
            ),
        ),
) : DesktopAuthApiService {

    override suspend fun exchangeAuthorizationCode(
        config: DesktopAuthConfig,
        code: String,
        codeVerifier: String,
        redirectUri: String,
    ): GoogleTokenResponse {
        val requestBody =
            formUrlEncode(buildMap {
                put("client_id", config.googleDesktopClientId)
                // The client secret is sent only when it is present and non-blank; a null or blank
                // secret leaves the field out entirely.
                config.googleDesktopClientSecret
                    ?.takeIf { it.isNotBlank() }
                    ?.let { put("client_secret", it) }
                put("grant_type", "authorization_code")
                put("code", code)
                put("code_verifier", codeVerifier)
                put("redirect_uri", redirectUri)
            })

        val response =
            httpClient.post(config.googleTokenUrl) {
                contentType(ContentType.Application.FormUrlEncoded)
                setBody(requestBody)
            }

        if (!response.status.isSuccessStatus()) {
            val errorBody = response.bodyAsText()
            // The error body may not be OAuth JSON, so a decode failure yields null instead of
            // hiding the HTTP error.
            val oauthError = runCatching {
                json.decodeFromString<GoogleOAuthErrorResponse>(errorBody)
            }.getOrNull()
            // For example, error "invalid_grant" with description "expired" gives "invalid_grant:
            // expired". If both are absent the joined string is empty, so the first 300 characters
            // of the raw body are used instead.
            val detail = listOfNotNull(
                oauthError?.error,
                oauthError?.errorDescription,
            ).joinToString(": ").ifBlank { errorBody.take(300) }
            error("Google token exchange gagal (${response.status.value}): $detail")
        }

        return response.body<GoogleTokenResponse>().also {
            // A 2xx response with a blank idToken throws instead of being returned.
            check(it.idToken.isNotBlank()) { "Google tidak mengembalikan ID token." }
        }
    }

    override suspend fun exchangeFirebaseSession(
        config: DesktopAuthConfig,
        googleIdToken: String,
        redirectUri: String,
    ): FirebaseSignInResponse {
        val response =
            httpClient.post(
                "${config.firebaseSignInUrl}?key=${urlEncode(config.firebaseApiKey)}",
            ) {
                contentType(ContentType.Application.Json)
                setBody(
                    FirebaseSignInRequest(
                        requestUri = redirectUri,
                        postBody =
                            formUrlEncode(mapOf(
                                "id_token" to googleIdToken,
                                "providerId" to "google.com",
                            )),
                        returnIdpCredential = true,
                        returnSecureToken = true,
                    ),
                )
            }

        if (!response.status.isSuccessStatus()) {
            val errorBody = response.bodyAsText()
            val message = runCatching {
                json.decodeFromString<FirebaseErrorEnvelope>(errorBody)
            }.getOrNull()?.error?.message ?: errorBody.take(200)
            error("Firebase sign-in gagal (${response.status.value}): $message")
        }

        return response.body<FirebaseSignInResponse>().also {
            // localId must be non-blank, and the nullable idToken must be neither null nor blank.
            check(it.localId.isNotBlank() && !it.idToken.isNullOrBlank()) {
                "Firebase session tidak lengkap."
            }
        }
    }
}

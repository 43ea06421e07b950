/*
 * Runs a desktop Google sign-in with an authorization code and PKCE over a loopback redirect, then
 * exchanges the result for a Firebase session. signIn starts a local HTTP server on a free port
 * and registers a callback handler that checks the browser's redirect and completes a shared
 * future. It then opens the consent URL and waits on that future. The returned code and verifier
 * go to the auth API service for Google tokens, and the Google ID token is then exchanged for a
 * Firebase session. The helpers below build the URL, parse the query, make random strings and hash
 * the verifier.
 */
package id.ixvarel.cashtermax.auth

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import io.ktor.http.HttpStatusCode
import java.awt.Desktop
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json

/**
 * Keeps no mutable state between calls: each signIn makes its own verifier, state, future and
 * server, so two sign-ins never share a callback.
 */
internal class DesktopGoogleAuthClient(
    private val configLoader: DesktopAuthConfigLoader,
    private val json: Json,
    private val authApiService: DesktopAuthApiService,
) {
    /**
     * Blocks the calling thread in callbackFuture.get for up to AUTH_TIMEOUT_SECONDS. A timeout
     * surfaces as TimeoutException, and a rejected callback surfaces as ExecutionException
     * wrapping the handler's IllegalStateException. onBrowserUnavailable receives openBrowser's
     * message, which already contains the URL to open by hand.
     */
    suspend fun signIn(onBrowserUnavailable: (String) -> Unit = {}): UserSession {
        val config = configLoader.load()
        // PKCE verifier/challenge pair and anti-CSRF state for the loopback redirect flow.
        val codeVerifier = randomUrlSafeString(64)
        // The 64-character verifier hashes to 32 bytes, which encode as 43 unpadded base64url
        // characters, the form the S256 method in the URL expects.
        val codeChallenge = sha256Base64Url(codeVerifier)
        val state = randomUrlSafeString(24)
        val callbackFuture = CompletableFuture<OAuthCallback>()

        // Port 0 lets the OS choose a free port, which is read back for the redirect URI; a
        // backlog of 0 means the system default.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        try {
            // Runs on the server's thread once per request and checks error, then state, then
            // code. Each failure sends the failure page before completing the future, so the
            // browser tab is always answered. Only the first completion of the future counts;
            // later requests still get a page but change nothing.
            server.createContext(CALLBACK_PATH) { exchange ->
                val query = parseQueryParams(exchange.requestURI.rawQuery)
                if (query["error"] != null) {
                    respondHtml(
                        exchange,
                        LOGIN_FAILED_PAGE,
                    )
                    callbackFuture.completeExceptionally(
                        IllegalStateException("Google login dibatalkan: ${query["error"]}"),
                    )
                    return@createContext
                }

                // A missing state also fails here, because null never equals the generated string.
                if (query["state"] != state) {
                    respondHtml(
                        exchange,
                        LOGIN_FAILED_PAGE,
                    )
                    callbackFuture.completeExceptionally(
                        IllegalStateException("State OAuth desktop tidak cocok."),
                    )
                    return@createContext
                }

                val code = query["code"]
                if (code.isNullOrBlank()) {
                    respondHtml(
                        exchange,
                        LOGIN_FAILED_PAGE,
                    )
                    callbackFuture.completeExceptionally(
                        IllegalStateException("Google tidak mengembalikan authorization code."),
                    )
                    return@createContext
                }

                respondHtml(
                    exchange,
                    LOGIN_SUCCESS_PAGE,
                )
                callbackFuture.complete(OAuthCallback(code = code))
            }
            server.start()

            // The token exchange sends this same string, and the provider requires it to match the
            // redirect URI in the authorization request.
            val redirectUri = "http://127.0.0.1:${server.address.port}$CALLBACK_PATH"
            val authUrl = buildGoogleAuthorizationUrl(
                authorizationUrl = config.googleAuthorizationUrl,
                clientId = config.googleDesktopClientId,
                redirectUri = redirectUri,
                codeChallenge = codeChallenge,
                state = state,
            )

            // Without a browser the message with the URL is shown while the callback keeps waiting.
            runCatching { openBrowser(authUrl) }.onFailure { onBrowserUnavailable(it.message ?: authUrl) }

            val callback = callbackFuture.get(AUTH_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            val googleTokens = exchangeAuthorizationCode(
                config = config,
                code = callback.code,
                codeVerifier = codeVerifier,
                redirectUri = redirectUri,
            )
            val firebaseSession = exchangeFirebaseSession(
                config = config,
                googleIdToken = googleTokens.idToken,
                redirectUri = redirectUri,
            )

            // The display name falls back to the Firebase email and then to the email in the
            // Google ID token. An email missing from Firebase is read from that token.
            return UserSession(
                firebaseSession.localId,
                firebaseSession.email ?: decodeJwtEmail(googleTokens.idToken),
                firebaseSession.displayName ?: firebaseSession.email ?: decodeJwtEmail(googleTokens.idToken),
                "google.com",
                System.currentTimeMillis(),
                firebaseSession.idToken,
                firebaseSession.refreshToken,
                googleTokens.refreshToken,
            )
        } finally {
            // Runs on every exit path, including a timeout, so the port is
            // always released.
            server.stop(0)
        }
    }

    private suspend fun exchangeAuthorizationCode(
        config: DesktopAuthConfig,
        code: String,
        codeVerifier: String,
        redirectUri: String,
    ): GoogleTokenResponse = authApiService.exchangeAuthorizationCode(
        config = config,
        code = code,
        codeVerifier = codeVerifier,
        redirectUri = redirectUri,
    )

    private suspend fun exchangeFirebaseSession(
        config: DesktopAuthConfig,
        googleIdToken: String,
        redirectUri: String,
    ): FirebaseSignInResponse = authApiService.exchangeFirebaseSession(
        config = config,
        googleIdToken = googleIdToken,
        redirectUri = redirectUri,
    )

    private fun buildGoogleAuthorizationUrl(
        authorizationUrl: String,
        clientId: String,
        redirectUri: String,
        codeChallenge: String,
        state: String,
    ): String =
        buildString {
            append(authorizationUrl).append("?")
            append("client_id=").append(urlEncode(clientId))
            append("&redirect_uri=").append(urlEncode(redirectUri))
            append("&response_type=code")
            append("&scope=").append(urlEncode("openid email profile"))
            append("&code_challenge=").append(urlEncode(codeChallenge))
            append("&code_challenge_method=S256")
            // Offline access together with a forced consent prompt asks Google for a refresh
            // token. That token is passed on as the last UserSession argument.
            append("&access_type=offline")
            append("&prompt=").append(urlEncode("consent select_account"))
            append("&state=").append(urlEncode(state))
        }

    private fun openBrowser(url: String) {
        if (!Desktop.isDesktopSupported()) {
            throw IllegalStateException("Desktop browser tidak tersedia. Buka URL ini secara manual: $url")
        }

        try {
            Desktop.getDesktop().browse(URI.create(url))
        } catch (exception: Exception) {
            throw IllegalStateException(
                "Gagal membuka browser untuk Google login. Buka URL ini secara manual: $url",
                exception,
            )
        }
    }

    /**
     * Splits on '&' and then on the first '=' only. So "a=1=2" gives a → "1=2", and "flag" gives
     * flag → "". Blank pieces, such as a trailing '&', are dropped. For duplicate keys, toMap
     * keeps the last value.
     */
    private fun parseQueryParams(query: String?): Map<String, String> {
        if (query.isNullOrBlank()) {
            return emptyMap()
        }

        return query
            .split("&")
            .mapNotNull { part ->
                if (part.isBlank()) {
                    return@mapNotNull null
                }
                val pieces = part.split("=", limit = 2)
                decodeUrl(pieces[0]) to decodeUrl(pieces.getOrElse(1) { "" })
            }
            .toMap()
    }

    private fun decodeJwtEmail(idToken: String): String {
        // A token with no second dot-separated segment returns the fixed fallback string without
        // any decoding.
        val payloadSegment = idToken.split(".").getOrNull(1) ?: return "unknown@cashtermax.local"
        // Convert base64url to standard base64 and restore the stripped padding.
        val normalized = payloadSegment
            .replace('-', '+')
            .replace('_', '/')
            .padEnd(((payloadSegment.length + 3) / 4) * 4, '=')
        // For a 10-character segment the target length is ((10+3)/4)*4 = 12, so two '=' are
        // appended. A 12-character segment stays unchanged.
        val payloadJson = String(Base64.getDecoder().decode(normalized), StandardCharsets.UTF_8)

        // JSON that does not parse into JwtPayload falls back to the same fixed string.
        return runCatching {
            json.decodeFromString(JwtPayload.serializer(), payloadJson).email
        }.getOrDefault("unknown@cashtermax.local")
    }

    private fun respondHtml(
        exchange: HttpExchange,
        html: String,
    ) {
        // The header needs the body length in bytes, not characters, so the length is taken from
        // the encoded array.
        val bytes = html.toByteArray(StandardCharsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "text/html; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        // Closing the body stream ends the exchange for this request.
        exchange.responseBody.use { os ->
            os.write(bytes)
        }
    }

    private fun randomUrlSafeString(length: Int): String {
        val bytes = ByteArray(length)
        SecureRandom().nextBytes(bytes)
        // 64 bytes encode to 86 characters and 24 bytes to 32. take cuts each result down to the
        // requested length, using only URL-safe characters.
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes).take(length)
    }

    private fun sha256Base64Url(value: String): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(value.toByteArray(StandardCharsets.UTF_8))
        return Base64.getUrlEncoder().withoutPadding().encodeToString(digest)
    }

    private fun formUrlEncode(values: Map<String, String>): String =
        values.entries.joinToString("&") { (key, value) ->
            "${urlEncode(key)}=${urlEncode(value)}"
        }

    private fun urlEncode(value: String): String =
        URLEncoder.encode(value, StandardCharsets.UTF_8)

    private fun decodeUrl(value: String): String =
        URLDecoder.decode(value, StandardCharsets.UTF_8)

    private fun HttpStatusCode.isSuccess(): Boolean =
        value in 200..299

    private companion object {
        const val CALLBACK_PATH = "/oauth2/callback"
        /**
         * Gives the user four minutes to finish in the browser before get times out.
         */
        const val AUTH_TIMEOUT_SECONDS = 240L
        /**
         * The browser pages carry no details; the actual error reaches the app through the
         * future's exception.
         */
        const val LOGIN_SUCCESS_PAGE = """<html><body><h2>Ixvarel Max Windows</h2><p>Login berhasil. Anda bisa kembali ke aplikasi.</p></body></html>"""
        const val LOGIN_FAILED_PAGE = """<html><body><h2>Ixvarel Max Windows</h2><p>Login gagal. Kembali ke aplikasi untuk melihat detailnya.</p></body></html>"""
    }
}

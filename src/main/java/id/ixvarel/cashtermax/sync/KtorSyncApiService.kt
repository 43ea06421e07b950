/*
 * Sends sync push and pull requests as JSON POSTs to a server base URL, and refreshes a Firebase
 * ID token through a form-encoded POST. Push and pull follow one path: normalize the base URL,
 * attach the caller's Authorization header, throw on a non-success status or a false success flag,
 * else return the decoded payload. Token refresh returns null instead of throwing on a bad status
 * or an unreadable body.
 */
package id.ixvarel.cashtermax.sync

import id.ixvarel.cashtermax.auth.DesktopRuntimeConfigLoader
import id.ixvarel.cashtermax.network.createIxvarelHttpClient
import id.ixvarel.cashtermax.network.formUrlEncode
import id.ixvarel.cashtermax.network.isSuccessStatus
import id.ixvarel.cashtermax.network.urlEncode
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.json.Json

/**
 * The default client is built from the same Json instance, so request and response bodies use the
 * injected serialization settings.
 */
internal class KtorSyncApiService(
    private val json: Json,
    private val httpClient: HttpClient = createIxvarelHttpClient(json)
) : SyncApiService {
    override suspend fun push(baseUrl: String, authorization: String, request: SyncPushRequest): SyncPushResponse {
        val response = httpClient.post("${normalizeBaseUrl(baseUrl)}push.php") {
            header("Authorization", authorization)
            contentType(ContentType.Application.Json)
            setBody(request)
        }
        // error() throws IllegalStateException, and only the first 300 characters of the response
        // body go into the message.
        if (!response.status.isSuccessStatus()) {
            error("Gagal mengirim perubahan lokal ke server (HTTP ${response.status.value}): ${response.bodyAsText().take(300)}")
        }
        val payload = response.body<SyncPushResponse>()
        // The check is against false explicitly, so a missing or null success field counts as
        // success.
        if (payload.success == false) {
            error(payload.message ?: "Server tidak bisa menyimpan perubahan lokal.")
        }
        return payload
    }

    override suspend fun pull(baseUrl: String, authorization: String, request: SyncPullRequest): SyncPullResponse {
        val response = httpClient.post("${normalizeBaseUrl(baseUrl)}pull.php") {
            header("Authorization", authorization)
            contentType(ContentType.Application.Json)
            setBody(request)
        }
        if (!response.status.isSuccessStatus()) {
            error("Gagal mengambil pelanggan, barang, harga, cara bayar, nominal uang, dan transaksi (HTTP ${response.status.value}): ${response.bodyAsText().take(300)}")
        }
        val payload = response.body<SyncPullResponse>()
        if (payload.success == false) {
            error(payload.message ?: "Server tidak bisa memperbarui pelanggan, barang, harga, cara bayar, nominal uang, dan transaksi.")
        }
        return payload
    }

    override suspend fun refreshFirebaseIdToken(apiKey: String, refreshToken: String): String? {
        val body = formUrlEncode(
            mapOf(
                "grant_type" to "refresh_token",
                "refresh_token" to refreshToken
            )
        )
        // The refresh URL is loaded from the runtime config on every call, and the API key is
        // URL-encoded into the query string.
        val response: HttpResponse = httpClient.post("${DesktopRuntimeConfigLoader(json = json).load().firebaseTokenRefreshUrl}?key=${urlEncode(apiKey)}") {
            contentType(ContentType.Application.FormUrlEncoded)
            setBody(body)
        }
        // Unlike push and pull, a failed status yields null rather than an exception.
        if (!response.status.isSuccessStatus()) return null
        // Only a failure to read the token response is turned into null; request errors propagate.
        return runCatching {
            response.body<FirebaseRefreshResponse>().idToken
        }.getOrNull()
    }

    private fun normalizeBaseUrl(baseUrl: String): String {
        return if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"
    }
}

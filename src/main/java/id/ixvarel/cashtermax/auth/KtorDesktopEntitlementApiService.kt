/*
 * Sends the platform name to the active-period endpoint under the given base URL, with the
 * caller's Authorization header, and returns the decoded response. Errors are raised as
 * IllegalStateException at two points: first for a non-success HTTP status, then for a decoded
 * body whose success flag is false.
 */
package id.ixvarel.cashtermax.auth

import id.ixvarel.cashtermax.network.createIxvarelHttpClient
import id.ixvarel.cashtermax.network.isSuccessStatus

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType

import kotlinx.serialization.json.Json

class KtorDesktopEntitlementApiService(
    private val json: Json,
    private val httpClient: HttpClient = createIxvarelHttpClient(json),
) : DesktopEntitlementApiService {
    override suspend fun fetchDesktopEntitlement(
        baseUrl: String,
        authorization: String,
        platform: String,
    ): GetUserPlatformActivePeriodResponse {
        // The slash is added only when missing, so "api" and "api/" both become
        // "api/get_user_platform_active_period.php".
        val response = httpClient.post("${baseUrl.normalizeBaseUrl()}get_user_platform_active_period.php") {
            header(HttpHeaders.Authorization, authorization)
            contentType(ContentType.Application.Json)
            setBody(GetUserPlatformActivePeriodRequest(platform = platform))
        }

        if (!response.status.isSuccessStatus()) {
            // Only the first 300 characters of the error body go into the message.
            throw IllegalStateException("Gagal memeriksa masa aktif desktop (HTTP ${response.status.value}): ${response.bodyAsText().take(300)}")
        }

        val body = response.body<GetUserPlatformActivePeriodResponse>()
        // A null success flag passes; only an explicit false is rejected, with a fallback message
        // when the server gives none.
        if (body.success == false) {
            throw IllegalStateException(body.message ?: "Server tidak bisa memeriksa masa aktif desktop.")
        }
        return body
    }

    private fun String.normalizeBaseUrl(): String = if (endsWith("/")) this else "$this/"
}

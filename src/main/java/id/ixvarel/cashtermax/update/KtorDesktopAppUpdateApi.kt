/*
 * Fetches desktop update info with Ktor by sending a GET with platform and current version as
 * query parameters, decoding the JSON body on success, and otherwise throwing.
 */
package id.ixvarel.cashtermax.update

import id.ixvarel.cashtermax.network.isSuccessStatus
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.prepareGet
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders

internal class KtorDesktopAppUpdateApi(
    private val client: HttpClient,
) : DesktopAppUpdateApi {
    override suspend fun fetchDesktopAppUpdate(
        baseUrl: String,
        currentVersion: String,
        platform: String,
    ): DesktopAppUpdateResponse {
        // baseUrl is joined with no separator, so it must end with a slash: "api/" gives
        // "api/get_desktop_app_update.php".
        val response = client.prepareGet("${baseUrl}get_desktop_app_update.php") {
            header(HttpHeaders.Accept, ContentType.Application.Json)
            parameter("platform", platform)
            parameter("current_version", currentVersion)
        }.execute()

        if (response.status.isSuccessStatus()) {
            return response.body<DesktopAppUpdateResponse>()
        }

        // Prefer the server's error text; fall back to a status-based message.
        val bodyText = runCatching { response.body<String>() }.getOrNull()
        // error throws IllegalStateException, so callers never get a response here; a blank 404
        // body yields a message ending "(404).".
        error(
            bodyText?.takeIf { text -> text.isNotBlank() }
                ?: "Gagal memeriksa update desktop (${response.status.value}).",
        )
    }
}

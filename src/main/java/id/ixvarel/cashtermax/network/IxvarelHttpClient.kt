/*
 * Builds a Ktor client on the platform engine, using the given Json for content negotiation and
 * taking redirect and timeout settings from the config.
 */
package id.ixvarel.cashtermax.network

import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

fun createIxvarelHttpClient(
    json: Json,
    config: IxvarelHttpClientConfig = IxvarelHttpClientConfig(),
): HttpClient = HttpClient(createIxvarelHttpEngineFactory()) {
    // Non-2xx responses come back instead of throwing, so callers must check the status
    // themselves.
    expectSuccess = false
    followRedirects = config.followRedirects
    install(ContentNegotiation) {
        json(json)
    }
    install(HttpTimeout) {
        connectTimeoutMillis = config.connectTimeoutMillis
        requestTimeoutMillis = config.requestTimeoutMillis
        socketTimeoutMillis = config.socketTimeoutMillis
    }
}

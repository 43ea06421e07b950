/*
 * Redirects are off by default; the connect timeout is 30 s and the request and socket timeouts
 * are 60 s.
 */
package id.ixvarel.cashtermax.network

data class IxvarelHttpClientConfig(
    val followRedirects: Boolean = false,
    val connectTimeoutMillis: Long = 30_000,
    val requestTimeoutMillis: Long = 60_000,
    val socketTimeoutMillis: Long = 60_000,
)

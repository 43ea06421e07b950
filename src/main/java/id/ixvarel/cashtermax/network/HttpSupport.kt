/*
 * Builds percent-encoded key=value pairs joined by & for form bodies, and counts only 2xx status
 * codes as success, so 302 is not.
 */
package id.ixvarel.cashtermax.network

import io.ktor.http.HttpStatusCode
import io.ktor.http.encodeURLParameter

fun formUrlEncode(values: Map<String, String>): String = values.entries.joinToString("&") { (key, value) ->
    "${urlEncode(key)}=${urlEncode(value)}"
}

fun urlEncode(value: String): String = value.encodeURLParameter()

fun HttpStatusCode.isSuccessStatus(): Boolean = value in 200..299

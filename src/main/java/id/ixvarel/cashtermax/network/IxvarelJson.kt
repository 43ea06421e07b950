package id.ixvarel.cashtermax.network

import kotlinx.serialization.json.Json

/**
 * The servers' replies carry more keys than the classes declare, so unknown keys are ignored.
 */
fun createIxvarelJson(): Json = Json {
    ignoreUnknownKeys = true
    explicitNulls = false
    isLenient = true
}

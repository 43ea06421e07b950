package id.ixvarel.cashtermax.auth

import kotlinx.serialization.json.Json

/**
 * Parses the content of a google-services.json file into a [GoogleServicesSummary], taking the
 * values from the first client entry.
 */
internal fun parseGoogleServicesSummary(
    json: Json,
    fileContent: String,
): GoogleServicesSummary {
    // Malformed content makes decodeFromString throw instead of returning an empty summary.
    val file = json.decodeFromString(GoogleServicesFile.serializer(), fileContent)
    // With no client entries, apiKey and webClientId stay null while projectId is still returned.
    val client = file.clients.firstOrNull()
    val webClientId =
        client
            ?.oauthClients
            ?.firstOrNull { it.clientType == GOOGLE_SERVICES_CLIENT_TYPE_WEB }
            ?.clientId
    val apiKey = client?.apiKeys?.firstOrNull()?.currentKey
    return GoogleServicesSummary(
        apiKey = apiKey,
        projectId = file.projectInfo.projectId,
        webClientId = webClientId,
    )
}

/** google-services.json "client_type" value for a web OAuth client. */
const val GOOGLE_SERVICES_CLIENT_TYPE_WEB = 3

/*
 * Holds one client entry's API keys and OAuth clients, decoded from JSON by kotlinx.serialization.
 */
package id.ixvarel.cashtermax.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * If the api_key or oauth_client key is absent, its list decodes empty.
 */
@Serializable
data class GoogleServicesClient(
    @SerialName("api_key")
    val apiKeys: List<GoogleServicesApiKey> = emptyList(),
    @SerialName("oauth_client")
    val oauthClients: List<GoogleServicesOauthClient> = emptyList(),
)

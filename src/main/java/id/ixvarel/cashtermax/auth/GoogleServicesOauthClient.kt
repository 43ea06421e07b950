/*
 * Maps a serialized OAuth client's client_type and client_id keys; a missing key falls back to its
 * default.
 */
package id.ixvarel.cashtermax.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GoogleServicesOauthClient(
    @SerialName("client_type")
    val clientType: Int = 0,
    @SerialName("client_id")
    val clientId: String = ""
)

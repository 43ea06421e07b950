/*
 * Maps the JSON key id_token to idToken on deserialization.
 */
package id.ixvarel.cashtermax.sync

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FirebaseRefreshResponse(
    @SerialName("id_token")
    val idToken: String
)

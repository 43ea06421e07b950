/*
 * Decodes a JSON current_key field into currentKey, left null when absent.
 */
package id.ixvarel.cashtermax.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GoogleServicesApiKey(
    @SerialName("current_key")
    val currentKey: String? = null,
)

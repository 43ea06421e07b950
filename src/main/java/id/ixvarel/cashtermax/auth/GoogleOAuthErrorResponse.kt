/*
 * Decodes a Google OAuth error body; absent error or error_description fields become null.
 */
package id.ixvarel.cashtermax.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class GoogleOAuthErrorResponse(
    val error: String? = null,
    @SerialName("error_description")
    val errorDescription: String? = null,
)

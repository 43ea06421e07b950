/*
 * Carries the fields of a Firebase sign-in request body, each serialized under the same JSON key
 * as its property name.
 */
package id.ixvarel.cashtermax.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FirebaseSignInRequest(
    @SerialName("requestUri")
    val requestUri: String,
    @SerialName("postBody")
    val postBody: String,
    @SerialName("returnSecureToken")
    val returnSecureToken: Boolean,
    @SerialName("returnIdpCredential")
    val returnIdpCredential: Boolean,
)

/*
 * Holds the message text of a Firebase error response, decoded with kotlinx.serialization.
 */
package id.ixvarel.cashtermax.auth

import kotlinx.serialization.Serializable

@Serializable
data class FirebaseErrorBody(
    val message: String
)

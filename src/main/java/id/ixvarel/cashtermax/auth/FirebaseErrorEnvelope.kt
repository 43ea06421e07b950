package id.ixvarel.cashtermax.auth

import kotlinx.serialization.Serializable

/**
 * Firebase Identity Toolkit error wrapper around the `error` object of a failed response.
 */
@Serializable
data class FirebaseErrorEnvelope(
    val error: FirebaseErrorBody,
)

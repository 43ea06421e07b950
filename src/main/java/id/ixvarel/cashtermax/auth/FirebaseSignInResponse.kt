package id.ixvarel.cashtermax.auth

import kotlinx.serialization.Serializable

/**
 * Reply of Firebase accounts:signInWithIdp; only localId is always present.
 */
@Serializable
data class FirebaseSignInResponse(
    val localId: String,
    val email: String? = null,
    val displayName: String? = null,
    val idToken: String? = null,
    val refreshToken: String? = null,
)

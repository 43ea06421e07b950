/*
 * Holds a signed-in user's identity, provider, last sign-in time and optional tokens as a
 * serializable value.
 */
package id.ixvarel.cashtermax.auth

import kotlinx.serialization.Serializable

/**
 * The three token fields default to null, so kotlinx.serialization can decode input that omits
 * them.
 */
@Serializable
data class UserSession(
    val userId: String,
    val email: String,
    val displayName: String,
    val authProvider: String,
    val lastAuthenticatedAtEpochMillis: Long,
    val firebaseIdToken: String? = null,
    val firebaseRefreshToken: String? = null,
    val googleRefreshToken: String? = null,
)

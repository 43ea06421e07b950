/*
 * Reads the email claim from a token payload, using a placeholder when the claim is absent.
 */
package id.ixvarel.cashtermax.auth

import kotlinx.serialization.Serializable

@Serializable
internal data class JwtPayload(
    val email: String = "unknown@cashtermax.local",
)

package id.ixvarel.cashtermax.auth

/**
 * Only the authorization code from the callback is kept.
 */
internal data class OAuthCallback(
    val code: String,
)

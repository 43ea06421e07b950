package id.ixvarel.cashtermax.auth

/**
 * File-private; only the authorization code from the callback is kept.
 */
private data class OAuthCallback(
    val code: String,
)

package id.ixvarel.cashtermax.auth

import kotlinx.serialization.Serializable

/**
 * Fields read from a project's google-services.json that the Google sign-in flow needs.
 */
@Serializable
data class GoogleServicesSummary(
    /** Current API key of the first client, if any. */
    val apiKey: String? = null,
    /** Firebase project id. */
    val projectId: String? = null,
    /**
     * Web OAuth client id (client_type 3) of the first client, if any.
     */
    val webClientId: String? = null,
)

/*
 * Holds the decoded JSON reply that reports a user's platform access, such as trial and active
 * period, with each field kept as received.
 */
package id.ixvarel.cashtermax.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each field defaults to null, so an absent key decodes to null instead of failing. SerialName
 * maps the snake_case keys, and timestamps stay unparsed strings.
 */
@Serializable
data class GetUserPlatformActivePeriodResponse(
    val success: Boolean? = null,
    val message: String? = null,
    @SerialName("has_record") val hasRecord: Boolean? = null,
    @SerialName("is_active") val isActive: Boolean? = null,
    @SerialName("access_status") val accessStatus: String? = null,
    @SerialName("granted_new_trial") val grantedNewTrial: Boolean? = null,
    @SerialName("active_period") val activePeriod: String? = null,
    @SerialName("purchase_source") val purchaseSource: String? = null,
    @SerialName("trial_start_at") val trialStartAt: String? = null,
)

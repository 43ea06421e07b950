/*
 * A serializable value holding a single platform string, for kotlinx.serialization encoding.
 */
package id.ixvarel.cashtermax.auth

import kotlinx.serialization.Serializable

@Serializable
data class GetUserPlatformActivePeriodRequest(
    val platform: String,
)

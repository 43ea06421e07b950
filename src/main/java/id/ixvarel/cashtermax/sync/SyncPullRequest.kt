/*
 * Carries the parameters of a sync pull as a kotlinx-serializable request, with each property
 * mapped to a snake_case JSON key.
 */
package id.ixvarel.cashtermax.sync

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only packageName, deviceId, sinceUpdatedAt and limit must be given. Every other field defaults
 * to null, so a request without a bootstrap cursor can leave all five bootstrap values unset.
 */
@Serializable
data class SyncPullRequest(
    @SerialName("package_name")
    val packageName: String,
    @SerialName("device_id")
    val deviceId: String,
    @SerialName("client_platform")
    val clientPlatform: String? = null,
    @SerialName("app_variant")
    val appVariant: String? = null,
    @SerialName("license_channel")
    val licenseChannel: String? = null,
    @SerialName("since_updated_at")
    val sinceUpdatedAt: Long,
    val limit: Int,
    @SerialName("bootstrap_protocol_version")
    val bootstrapProtocolVersion: Int? = null,
    @SerialName("bootstrap_resume_since_updated_at")
    val bootstrapResumeSinceUpdatedAt: Long? = null,
    @SerialName("bootstrap_cursor_updated_at")
    val bootstrapCursorUpdatedAt: Long? = null,
    @SerialName("bootstrap_cursor_table_name")
    val bootstrapCursorTableName: String? = null,
    @SerialName("bootstrap_cursor_uid")
    val bootstrapCursorUid: String? = null,
)

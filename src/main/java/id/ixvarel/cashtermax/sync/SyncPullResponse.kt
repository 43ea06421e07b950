/*
 * Holds the decoded reply to a sync pull: the events, the server time and fields reporting
 * bootstrap progress and its cursor. Each field is nullable with a null default, so a missing JSON
 * key decodes to null instead of failing.
 */
package id.ixvarel.cashtermax.sync

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SyncPullResponse(
    val success: Boolean? = null,
    val message: String? = null,
    @SerialName("server_time") val serverTime: Long? = null,
    val events: List<SyncEventPayload>? = null,
    @SerialName("bootstrap_active") val bootstrapActive: Boolean? = null,
    @SerialName("bootstrap_done") val bootstrapDone: Boolean? = null,
    @SerialName("bootstrap_resume_since_updated_at") val bootstrapResumeSinceUpdatedAt: Long? = null,
    @SerialName("bootstrap_cursor_updated_at") val bootstrapCursorUpdatedAt: Long? = null,
    @SerialName("bootstrap_cursor_table_name") val bootstrapCursorTableName: String? = null,
    @SerialName("bootstrap_cursor_uid") val bootstrapCursorUid: String? = null
)

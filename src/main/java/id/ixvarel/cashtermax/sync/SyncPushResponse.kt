/*
 * Holds the reply to a sync push, decoded with kotlinx.serialization; every field is nullable and
 * defaults to null, so absent keys decode as null instead of failing.
 */
package id.ixvarel.cashtermax.sync

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The skipped counts and server time come from snake_case JSON keys, while the other properties
 * use their own names as keys.
 */
@Serializable
data class SyncPushResponse(
    val success: Boolean? = null,
    val message: String? = null,

    val processed: Int? = null,
    val consumed: Int? = null,
    val accepted: Int? = null,

    @SerialName("skipped_invalid") val skippedInvalid: Int? = null,
    @SerialName("skipped_conflict") val skippedConflict: Int? = null,
    @SerialName("skipped_duplicate_delete") val skippedDuplicateDelete: Int? = null,

    @SerialName("server_time") val serverTime: Long? = null,
)

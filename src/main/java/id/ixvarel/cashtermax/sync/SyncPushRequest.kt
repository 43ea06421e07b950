/*
 * Defines the JSON body a client sends for a sync push, with snake_case keys.
 */
package id.ixvarel.cashtermax.sync

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The three optional fields default to null, so they may be omitted; events has no SerialName, so
 * its key is its property name.
 */
@Serializable
data class SyncPushRequest(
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
    val events: List<SyncEventPayload>,
)

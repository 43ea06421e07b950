package id.ixvarel.cashtermax.update

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Reply of get_desktop_app_update.php (snake_case keys); every field may be absent.
 */
@Serializable
data class DesktopAppUpdateResponse(
    val message: String? = null,
    @SerialName("latest_version") val latestVersion: String? = null,
    @SerialName("minimum_supported_version") val minimumSupportedVersion: String? = null,
    @SerialName("download_url") val downloadUrl: String? = null,
    @SerialName("release_notes") val releaseNotes: String? = null,
)

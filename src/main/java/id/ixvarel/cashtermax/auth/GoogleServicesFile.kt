/*
 * Top-level JSON shape: project info plus a list of client entries, each decoded as a
 * GoogleServicesClient.
 */
package id.ixvarel.cashtermax.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defaults let a document without project_info or client still decode.
 */
@Serializable
data class GoogleServicesFile(
    @SerialName("project_info")
    val projectInfo: GoogleServicesProjectInfo = GoogleServicesProjectInfo(),
    @SerialName("client")
    val clients: List<GoogleServicesClient> = emptyList(),
)

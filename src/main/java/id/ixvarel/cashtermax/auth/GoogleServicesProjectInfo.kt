/*
 * Holds project_id from serialized project info; it stays null when that key is absent.
 */
package id.ixvarel.cashtermax.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GoogleServicesProjectInfo(
    @SerialName("project_id")
    val projectId: String? = null
)

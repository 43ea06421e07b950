/*
 * Holds the result of a desktop update check and derives from it whether an update exists, whether
 * it is mandatory, and a one-line message to show. The mandatory message wins over the optional
 * one, and errorMessage shows only when neither applies.
 */
package id.ixvarel.cashtermax.update

data class DesktopAppUpdateState(
    val currentVersion: String = "1.5.1",
    val latestVersion: String? = null,
    val minimumSupportedVersion: String? = null,
    val downloadUrl: String? = null,
    val releaseNotes: String? = null,
    val isChecking: Boolean = false,
    val errorMessage: String? = null,
) {
    /**
     * Any difference counts, even a latest version lower than the current one, because this is
     * plain string inequality, not an ordered comparison.
     */
    val isUpdateAvailable: Boolean
        get() = latestVersion != null && latestVersion != currentVersion
    val isRequired: Boolean
        get() = minimumSupportedVersion != null &&
            compareVersionStrings(currentVersion, minimumSupportedVersion) < 0
    val summaryMessage: String?
        get() = when {
            isRequired && latestVersion != null -> "Versi Windows $latestVersion wajib dipasang. Versi sekarang $currentVersion."
            isUpdateAvailable && latestVersion != null -> "Update Ixvarel Max Windows tersedia: $latestVersion. Versi sekarang $currentVersion."
            else -> errorMessage
        }
}

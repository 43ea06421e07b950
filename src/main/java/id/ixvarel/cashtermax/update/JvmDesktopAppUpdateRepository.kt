/*
 * Fetches Windows update details for version 1.5.1 from the base URL in the loaded config and
 * builds a DesktopAppUpdateState from the response. It can also open a download link in the system
 * browser.
 */
package id.ixvarel.cashtermax.update

import java.awt.Desktop
import java.net.URI

internal class JvmDesktopAppUpdateRepository(
    private val api: DesktopAppUpdateApi,
    private val configLoader: DesktopAppUpdateConfigLoader,
) : DesktopAppUpdateRepository {
    override suspend fun checkForUpdate(): DesktopAppUpdateState {
        val config = configLoader.load()
        val response = api.fetchDesktopAppUpdate(
            config.baseUrl,
            "1.5.1",
            "windows",
        )
        // Trimming and then takeIf turns whitespace-only fields into null, so a latestVersion of "
        // " yields no available update.
        return DesktopAppUpdateState(
            currentVersion = "1.5.1",
            latestVersion = response.latestVersion?.trim()?.takeIf(String::isNotEmpty),
            minimumSupportedVersion = response.minimumSupportedVersion?.trim()?.takeIf(String::isNotEmpty),
            downloadUrl = response.downloadUrl?.trim()?.takeIf(String::isNotEmpty),
            releaseNotes = response.releaseNotes?.trim()?.takeIf(String::isNotEmpty),
            errorMessage = response.message?.trim()?.takeIf(String::isNotEmpty),
        )
    }

    override fun openDownloadUrl(url: String): Boolean {
        val normalizedUrl = url.trim()
        if (normalizedUrl.isEmpty()) return false
        // Any exception from URI parsing or browse becomes false; the early returns inside the
        // inline lambda leave openDownloadUrl directly.
        return runCatching {
            if (!Desktop.isDesktopSupported()) return false
            val desktop = Desktop.getDesktop()
            if (!desktop.isSupported(Desktop.Action.BROWSE)) return false
            desktop.browse(URI(normalizedUrl))
            true
        }.getOrDefault(false)
    }
}

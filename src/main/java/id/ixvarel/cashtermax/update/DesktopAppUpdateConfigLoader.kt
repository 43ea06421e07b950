/*
 * Resolves the update server base URL from the first non-blank source, in order: a JVM system
 * property, an environment variable, then a local.properties file found by walking up from the
 * working directory. If all are blank it uses a built-in default, and the result always ends with
 * "/".
 */
package id.ixvarel.cashtermax.update

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.util.Properties

internal class DesktopAppUpdateConfigLoader(
    private val projectRoot: Path = Paths.get("").toAbsolutePath(),
) {
    fun load(): DesktopAppUpdateConfig {
        val localProperties = loadProperties(findProjectFile("local.properties"))
        val baseUrl =
            firstNonBlank(
                System.getProperty("cashtermax.syncBaseUrl"),
                System.getenv("CASHTERMAX_SYNC_BASE_URL"),
                localProperties.getProperty("cashtermax.syncBaseUrl"),
            ) ?: DEFAULT_SYNC_BASE_URL

        return DesktopAppUpdateConfig(
            baseUrl = if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/",
        )
    }

    private fun loadProperties(path: Path?): Properties {
        val properties = Properties()
        // A missing file yields empty Properties, so the lookup falls through to the default.
        if (path == null || !Files.exists(path)) {
            return properties
        }
        Files.newInputStream(path).use(properties::load)
        return properties
    }

    private fun findProjectFile(relativePath: String): Path? {
        var current = projectRoot
        // Checks projectRoot plus up to seven ancestors, stopping early at the filesystem root.
        repeat(8) {
            val candidate = current.resolve(relativePath).normalize()
            if (Files.exists(candidate)) {
                return candidate
            }
            current = current.parent ?: return null
        }
        return null
    }

    /**
     * Whitespace-only values are skipped, and the chosen value is trimmed.
     */
    private fun firstNonBlank(vararg values: String?): String? =
        values.firstOrNull { !it.isNullOrBlank() }?.trim()

    private companion object {
        const val DEFAULT_SYNC_BASE_URL = "https://sync.example/apps/cashtermax/"
    }
}

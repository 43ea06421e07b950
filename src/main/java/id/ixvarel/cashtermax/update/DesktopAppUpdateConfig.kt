/*
 * Holds the update server base URL, which the loader always ends with a slash.
 */
package id.ixvarel.cashtermax.update

internal data class DesktopAppUpdateConfig(
    val baseUrl: String,
)

/*
 * Contract for checking for updates. Opening a download URL reports false unless it is overridden.
 */
package id.ixvarel.cashtermax.update

interface DesktopAppUpdateRepository {
    suspend fun checkForUpdate(): DesktopAppUpdateState

    fun openDownloadUrl(url: String): Boolean = false
}

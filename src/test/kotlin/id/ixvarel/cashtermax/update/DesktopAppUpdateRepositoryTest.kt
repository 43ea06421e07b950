/*
 * Checks the desktop update flow against a StandInServer. One test reads a full update state
 * through the repository. The other test first calls the Ktor API directly with an unknown
 * platform, then calls the repository with no server listening, and expects both calls to throw.
 */
package id.ixvarel.cashtermax.update

import id.ixvarel.cashtermax.auth.StandInServer
import id.ixvarel.cashtermax.network.createIxvarelHttpClient
import id.ixvarel.cashtermax.network.createIxvarelJson
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking

class DesktopAppUpdateRepositoryTest {
    private val server = StandInServer()

    /**
     * Runs after every test, so each instance's server is shut down.
     */
    @AfterTest
    fun stop() = server.close()

    @Test
    fun updateNoticeFollowsTheDataFile() = runBlocking<Unit> {
        val state = createDesktopAppUpdateRepository().checkForUpdate()
        assertEquals("1.6.0", state.latestVersion)
        assertTrue(state.isUpdateAvailable)
        // The minimum 1.5.0 is below the running 1.5.1, so the update is not required.
        assertFalse(state.isRequired)
        assertEquals("Update Ixvarel Max Windows tersedia: 1.6.0. Versi sekarang 1.5.1.", state.summaryMessage)
        assertTrue(state.downloadUrl!!.endsWith("IxvarelMaxWindows-1.6.0.msi"))
        assertEquals(null, state.errorMessage)
    }

    @Test
    fun errorReplyAndUnreachableServerFail() = runBlocking<Unit> {
        val api = KtorDesktopAppUpdateApi(createIxvarelHttpClient(createIxvarelJson()))
        val error = assertFailsWith<IllegalStateException> {
            // An unsupported platform string makes the call throw IllegalStateException, and the
            // exception carries the server's message.
            api.fetchDesktopAppUpdate(server.baseUrl + "apps/cashtermax/", "1.5.1", "android")
        }
        assertTrue(error.message!!.contains("Platform tidak dikenal"), error.message)

        // Pointing the sync base URL at a closed port leaves checkForUpdate no server to reach, so
        // the call must throw.
        System.setProperty("cashtermax.syncBaseUrl", StandInServer.closedPortUrl())
        assertFailsWith<Exception> { createDesktopAppUpdateRepository().checkForUpdate() }
    }
}

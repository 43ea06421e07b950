/*
 * Covers resolveAccess on DesktopEntitlementRepository: a refusal from StandInServer, the cached
 * refusal used when the server is unreachable, and the errors raised without a cache or on a
 * rejected token. Both tests move the sync base URL to a closed port partway through, and the
 * close() run after each test clears it again.
 */
package id.ixvarel.cashtermax.auth

import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlin.test.assertFailsWith
import kotlinx.coroutines.runBlocking

class DesktopEntitlementRepositoryTest {
    private val server = StandInServer()

    @AfterTest
    fun stop() = server.close()

    @Test
    fun standInRefusesAndTheCachedRefusalDecidesWhenTheServerCannotBeReached() = runBlocking<Unit> {
        val store = StandInServer.freshStore()
        val repository = createDesktopEntitlementRepository(store)
        val session = StandInServer.standInSession("refused@toko.example")

        // The ID token is refreshed at the stand-in, then the check refuses.
        val refused = repository.resolveAccess(session)
        // The server's refusal maps to NO_RECORD, with no workspace and no new trial.
        assertEquals(DesktopEntitlementStatus.NO_RECORD, refused.status)
        assertFalse(refused.canOpenWorkspace)
        assertFalse(refused.grantedNewTrial)
        assertTrue(refused.message!!.contains("belum tersedia"), refused.message)

        // Every later check in this test now fails to connect; the store still holds the refusal
        // from the first call.
        System.setProperty("cashtermax.syncBaseUrl", StandInServer.closedPortUrl())
        val offline = repository.resolveAccess(session)
        // The cached NO_RECORD comes back as OFFLINE_EXPIRED, and it still does not open the
        // workspace.
        assertEquals(DesktopEntitlementStatus.OFFLINE_EXPIRED, offline.status)
        assertFalse(offline.canOpenWorkspace)
        // Without the cache fallback the unreachable server is an error.
        assertFailsWith<Exception> { repository.resolveAccess(session, allowCachedFallback = false) }
    }

    @Test
    fun errorReplyAndUnreachableServerWithoutCacheFail() = runBlocking<Unit> {
        // A fresh store, so no earlier result is cached for the fallback.
        val repository = createDesktopEntitlementRepository(StandInServer.freshStore())
        // A token the stand-in cannot read: it answers 401.
        val badToken = StandInServer.standInSession("bad@toko.example").copy(firebaseIdToken = "not-a-token", firebaseRefreshToken = null)
        val error = assertFailsWith<IllegalStateException> { repository.resolveAccess(badToken) }
        assertTrue(error.message!!.contains("HTTP 401"), error.message)

        System.setProperty("cashtermax.syncBaseUrl", StandInServer.closedPortUrl())
        // A user never checked before has nothing cached, so the unreachable server throws even
        // with the default fallback.
        assertFailsWith<Exception> { repository.resolveAccess(StandInServer.standInSession("nocache@toko.example")) }
    }
}

/*
 * Drives AppViewModel with its real repositories, built lazily over a fresh preference store,
 * against StandInServer. Because the view model is lazy, a test can write into the store before
 * anything touches the view model, so the start-up restore sees that data. Calls into the view
 * model and every read of its state run on Dispatchers.Main through onMain and awaitValue.
 * awaitValue polls every 20 ms for up to 30 seconds until a picker returns non-null. After each
 * test the view model is disposed before the server is closed.
 */
package id.ixvarel.cashtermax.app

import id.ixvarel.cashtermax.auth.DesktopEntitlementSnapshot
import id.ixvarel.cashtermax.auth.DesktopEntitlementStatus
import id.ixvarel.cashtermax.auth.StandInServer
import id.ixvarel.cashtermax.auth.UserSession
import id.ixvarel.cashtermax.auth.createDesktopEntitlementRepository
import id.ixvarel.cashtermax.auth.createSessionRepository
import id.ixvarel.cashtermax.db.createSessionDatabaseHolder
import id.ixvarel.cashtermax.device.DeviceSettingsStore
import id.ixvarel.cashtermax.sync.createItemSyncRepository
import id.ixvarel.cashtermax.update.createDesktopAppUpdateRepository
import id.ixvarel.cashtermax.workspace.createWorkspaceRepository
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json

/**
 * AppViewModel with its real repositories against the stand-ins, whose licence check always
 * refuses: the workspace never opens.
 */
class AppViewModelTest {
    /**
     * Created with the test instance, so the cashtermax.* properties already point at the server
     * before the view model is first built.
     */
    private val server = StandInServer()
    private val store = StandInServer.freshStore()
    /**
     * Lazy so that the restore test can put a cached session into the store before construction.
     */
    private val viewModel by lazy { createViewModel(store) }

    @AfterTest
    fun stop() {
        // Touching the lazy property here creates the view model if a test never used it.
        viewModel.dispose()
        server.close()
    }

    @Test
    fun restoredSessionIsCheckedAtStartRefusedAndRetried() {
        val session = StandInServer.standInSession("restore@toko.example")
        // The session repository built over this same store finds this entry at start, which is
        // why the blocked state below carries this session's userId.
        store.putString("session.user_session", Json.encodeToString(UserSession.serializer(), session))

        val blocked = await { it as? AppUiState.AccessBlocked }
        assertEquals(session.userId, blocked.session.userId)
        assertEquals(DesktopEntitlementStatus.NO_RECORD, blocked.entitlement.status)
        // The update check runs at start beside the restore.
        assertEquals("1.6.0", awaitValue { viewModel.desktopAppUpdateState.latestVersion })

        // Makes the retry's checkedAtEpochMillis strictly greater than the first check's, which is
        // what the wait below compares.
        Thread.sleep(5)
        onMain { viewModel.retryDesktopAccessCheck() }
        val checkedAgain = await { state ->
            (state as? AppUiState.AccessBlocked)?.takeIf { it.entitlement.checkedAtEpochMillis > blocked.entitlement.checkedAtEpochMillis }
        }
        assertEquals(DesktopEntitlementStatus.NO_RECORD, checkedAgain.entitlement.status)
    }

    @Test
    fun signInWithoutBrowserShowsTheUrlWaitsForTheCallbackEndsRefusedAndSignsOut() {
        await { it as? AppUiState.LoggedOut }
        onMain { viewModel.signInWithGoogle() }
        // With no browser available, the login error message carries the authorization URL while
        // isSubmitting stays true.
        val waiting = await { state -> (state as? AppUiState.LoggedOut)?.login?.takeIf { it.errorMessage != null } }
        assertTrue(waiting.isSubmitting)
        // Opened by hand: the stand-in's page redirects to the loopback callback that still waits.
        val url = Regex("https?://\\S+").find(waiting.errorMessage!!)!!.value
        // Following redirects lets the request reach the loopback callback that the view model is
        // still waiting on.
        val page = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build()
            .send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString())
        // The body is also passed as the assertion message, so a failure shows the page.
        assertTrue(page.body().contains("Login berhasil"), page.body())

        val blocked = await { it as? AppUiState.AccessBlocked }
        assertEquals("kasir@toko.example", blocked.session.email)
        // A new repository over the same store reads the session the view model cached, and it
        // must equal the one in the UI state.
        assertEquals(blocked.session, cachedSession())

        onMain { viewModel.signOut() }
        await { it as? AppUiState.LoggedOut }
        // Sign-out removes the cached session from the store.
        assertNull(cachedSession())
    }

    @Test
    fun eachProcessIsCheckedAgainAndARefusalShowsTheBlockedDialog() {
        await { it as? AppUiState.LoggedOut }
        // Behind the start check, as App holds the workspace once it opened.
        val session = StandInServer.standInSession("proses@toko.example")
        // Opened directly so the test can put a LoggedIn state in place without the start check
        // granting access.
        val workspace = runBlocking { createWorkspaceRepository().open(session) }
        onMain {
            // Setting uiState by hand with an ACTIVE snapshot skips the start check; only the
            // per-process check still reaches the server.
            viewModel.uiState = AppUiState.LoggedIn(session, DesktopEntitlementSnapshot(DesktopEntitlementStatus.ACTIVE), workspace)
        }
        var processed = false
        // The callback runs only after a granted check, so after the refusal processed stays
        // false.
        onMain { viewModel.checkDesktopAccessForProcess { processed = true } }
        val blocked = await { state -> (state as? AppUiState.LoggedIn)?.processBlockedEntitlement }
        assertEquals(DesktopEntitlementStatus.NO_RECORD, blocked.status)
        assertFalse(processed)

        onMain { viewModel.dismissProcessBlockedEntitlement() }
        // Read right after onMain returns, with no polling, so dismissing must clear the field
        // before that call ends.
        assertNull((viewModel.uiState as AppUiState.LoggedIn).processBlockedEntitlement)
        // A manual sync goes through the same check and stops at the refusal.
        onMain { viewModel.syncItems() }
        // Waits until the sync has finished and left a message.
        val synced = await { state -> (state as? AppUiState.LoggedIn)?.takeIf { !it.isSyncing && it.syncMessage != null } }
        // The sync's message is the refusal message of the access check.
        assertEquals(blocked.message, synced.syncMessage)
    }

    /**
     * Reads through a separate repository over the shared store, not through the view model.
     */
    private fun cachedSession() = runBlocking { createSessionRepository(store).getCachedSession() }

    /**
     * Runs the block on the main dispatcher and blocks the test thread until it ends.
     */
    private fun onMain(block: () -> Unit) = runBlocking(Dispatchers.Main) { block() }

    private fun <T : Any> await(pick: (AppUiState) -> T?): T = awaitValue { pick(viewModel.uiState) }

    /**
     * Returns the first non-null read; after 30 seconds it fails and prints the current uiState.
     */
    private fun <T : Any> awaitValue(read: () -> T?): T {
        val deadline = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < deadline) {
            runBlocking(Dispatchers.Main) { read() }?.let { return it }
            Thread.sleep(20)
        }
        error("Timed out; state is ${viewModel.uiState}")
    }

    /**
     * The store is the only object the test shares with these repositories; every endpoint comes
     * from the system properties set by the server.
     */
    private fun createViewModel(store: DeviceSettingsStore) = AppViewModel(
        createSessionRepository(store),
        createDesktopEntitlementRepository(store),
        createWorkspaceRepository(),
        createSessionDatabaseHolder(),
        createItemSyncRepository(),
        createDesktopAppUpdateRepository(),
    )
}

/*
 * Checks the error paths of KtorDesktopAuthApiService against StandInServer. config() loads the
 * configuration again on each call from the cashtermax.* system properties. Because of that, a
 * property changed partway through the test redirects the next call, and close() clears it
 * afterwards.
 */
package id.ixvarel.cashtermax.auth

import id.ixvarel.cashtermax.network.createIxvarelJson
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking

/**
 * The sign-in's error paths; the whole sign-in through the browser fallback runs in AppViewModelTest.
 */
class DesktopAuthApiServiceTest {
    private val server = StandInServer()
    private val json = createIxvarelJson()
    private val service = KtorDesktopAuthApiService(json)

    @AfterTest
    fun stop() = server.close()

    /**
     * Built again on each call so that the token URL set below reaches the last exchange.
     */
    private fun config() = DesktopAuthConfigLoader(DesktopRuntimeConfigLoader(json = json)).load()

    @Test
    fun errorRepliesAndAnUnreachableServerFailTheSignIn() = runBlocking<Unit> {
        val tokenError = assertFailsWith<IllegalStateException> {
            service.exchangeAuthorizationCode(config(), code = "unknown", codeVerifier = "v", redirectUri = "http://127.0.0.1/cb")
        }
        // The message carries both the HTTP status and the error code the server returned.
        assertTrue(tokenError.message!!.contains("(400): invalid_grant"), tokenError.message)

        val firebaseError = assertFailsWith<IllegalStateException> {
            service.exchangeFirebaseSession(config(), googleIdToken = "not-a-token", redirectUri = "http://127.0.0.1/cb")
        }
        assertTrue(firebaseError.message!!.contains("Firebase sign-in gagal (400): INVALID_IDP_RESPONSE"), firebaseError.message)

        // Points the token endpoint at a port with no listener; close() clears this key along with
        // the others.
        System.setProperty("cashtermax.googleTokenUrl", StandInServer.closedPortUrl() + "token")
        // Any exception passes here, since the connection failure surfaces as whatever the HTTP
        // client throws.
        assertFailsWith<Exception> {
            service.exchangeAuthorizationCode(config(), code = "c", codeVerifier = "v", redirectUri = "http://127.0.0.1/cb")
        }
    }
}

/*
 * Checks that a language preference saved in the settings store and applied through
 * AppLanguageManager changes which string resources getString returns, formatted arguments
 * included. It also checks that the login logo decodes to a bitmap 256 pixels wide.
 */
package id.ixvarel.cashtermax.localization

import dalrinex.composeapp.generated.resources.Res
import dalrinex.composeapp.generated.resources.cashtermax_login_logo
import dalrinex.composeapp.generated.resources.common_cancel
import dalrinex.composeapp.generated.resources.sales_compact_cart_tab
import id.ixvarel.cashtermax.auth.StandInServer
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking
import org.jetbrains.compose.resources.decodeToImageBitmap
import org.jetbrains.compose.resources.getDrawableResourceBytes
import org.jetbrains.compose.resources.getString
import org.jetbrains.compose.resources.getSystemResourceEnvironment

class AppLanguageResourcesTest {
    /**
     * The applied language outlives the test, so it is set back to SYSTEM afterwards to keep other
     * tests on the system locale.
     */
    @AfterTest
    fun restore() = AppLanguageManager.applyPreference(AppLanguagePreference.SYSTEM)

    @Test
    fun savedLanguagePicksTheTextsAndTheLogoLoads() = runBlocking<Unit> {
        val store = StandInServer.freshStore()
        store.saveAppLanguagePreference(AppLanguagePreference.ENGLISH)
        AppLanguageManager.applyPreference(store.loadAppLanguagePreference())
        assertEquals("Cancel", getString(Res.string.common_cancel))
        // The 3 fills the string's format argument in each language.
        assertEquals("Cart (3)", getString(Res.string.sales_compact_cart_tab, 3))

        store.saveAppLanguagePreference(AppLanguagePreference.INDONESIAN)
        AppLanguageManager.applyPreference(store.loadAppLanguagePreference())
        assertEquals("Batal", getString(Res.string.common_cancel))
        assertEquals("Keranjang (3)", getString(Res.string.sales_compact_cart_tab, 3))

        val logo = getDrawableResourceBytes(getSystemResourceEnvironment(), Res.drawable.cashtermax_login_logo).decodeToImageBitmap()
        assertEquals(256, logo.width)
    }
}

/*
 * Checks the PIN-gate openers for item management, reports and PIN settings without any UI. Each
 * opener is built with shared state holders and invoked once. It either sets the pending
 * destination to request a PIN, or runs the open action. The item-management opener always goes
 * through the access check first. The state holders start non-empty so the tests can see them
 * reset when a PIN is requested.
 */
package id.ixvarel.cashtermax.sales

import androidx.compose.runtime.mutableStateOf
import id.ixvarel.cashtermax.device.DesktopPinSettings
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue

/** The menu openers of the PIN gate: ask for the PIN, or go on (item management through the access check). */
class PinGateTest {
    private val entered = mutableStateOf("12")
    private val message = mutableStateOf<String?>("PIN salah.")
    private val pending = mutableStateOf<PinProtectedDestination?>(null)
    private val opened = mutableListOf<String>()
    /**
     * The access check records itself and then lets the open continue, so the recorded order shows
     * it came first.
     */
    private val accessCheck: (() -> Unit) -> Unit = { allowed -> opened += "cek akses"; allowed() }

    private fun openItemManagement(settings: DesktopPinSettings) =
        OpenItemManagementPinCheck(settings, accessCheck, { opened += "barang" }, entered, message, pending)()

    private fun openReport(settings: DesktopPinSettings) =
        OpenReportPinCheck(settings, { opened += "laporan" }, entered, message, pending)()

    /**
     * Asking for a PIN means the destination is pending, the entry and message are cleared, and
     * nothing has opened.
     */
    private fun assertAsksFor(destination: PinProtectedDestination) {
        assertEquals(destination, pending.value)
        assertEquals("", entered.value)
        assertNull(message.value)
        assertTrue(opened.isEmpty())
    }

    @Test
    fun aSetAndRequiredPinIsAskedFirst() {
        openItemManagement(DesktopPinSettings("1234", requirePinForItemManagement = true))
        assertAsksFor(PinProtectedDestination.ITEM_MANAGEMENT)
        openReport(DesktopPinSettings("1234", requirePinForReports = true))
        assertAsksFor(PinProtectedDestination.REPORT)
    }

    @Test
    fun withoutAPinOrARequirementTheMenuOpens() {
        // No requirement, or an empty PIN, opens the menu. Item management goes through the access
        // check each time, while reports open directly.
        openItemManagement(DesktopPinSettings("1234", requirePinForItemManagement = false, requirePinForReports = true))
        openItemManagement(DesktopPinSettings("", requirePinForItemManagement = true))
        openReport(DesktopPinSettings("1234", requirePinForItemManagement = true, requirePinForReports = false))
        assertEquals(listOf("cek akses", "barang", "cek akses", "barang", "laporan"), opened)
        assertNull(pending.value)
    }

    @Test
    fun pinSettingsAskWheneverAPinIsSet() {
        val dialogOpen = mutableStateOf(false)
        // With no PIN set, settings open at once. Once a PIN is set, it is always asked for and
        // the dialog stays closed.
        OpenPinSettingsPinCheck(DesktopPinSettings(""), dialogOpen, entered, message, pending)()
        assertTrue(dialogOpen.value)
        dialogOpen.value = false
        OpenPinSettingsPinCheck(DesktopPinSettings("1234"), dialogOpen, entered, message, pending)()
        assertAsksFor(PinProtectedDestination.PIN_SETTINGS)
        assertEquals(false, dialogOpen.value)
    }
}

/*
 * Checks that the main window's size, position and placement, captured from a Compose WindowState,
 * survive a save and a reload, and that a reset brings back the defaults, whose position maps to
 * the platform default.
 */
package id.ixvarel.cashtermax.device

import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.WindowPlacement
import androidx.compose.ui.window.WindowPosition
import androidx.compose.ui.window.WindowState
import kotlin.test.Test
import kotlin.test.assertEquals

class MainWindowPreferencesTest {
    @Test
    fun placementIsSavedRestoredAndReset() {
        val store = createDeviceSettingsStore()
        val state = WindowState(
            placement = WindowPlacement.Maximized,
            position = WindowPosition(120.dp, 80.dp),
            width = 1000.dp,
            height = 700.dp,
        )
        store.saveMainWindowPreferences(captureMainWindowPreferences(state))

        // A store created separately reads what the first one saved, so the preferences outlive
        // the store object.
        val restored = createDeviceSettingsStore().loadMainWindowPreferences()
        // Dp values come back as plain doubles in the order width, height, x, y, followed by the
        // placement.
        assertEquals(DesktopWindowPreferences(1000.0, 700.0, 120.0, 80.0, DesktopWindowPlacement.MAXIMIZED), restored)
        assertEquals(WindowPosition(120.dp, 80.dp), restored.toComposeWindowPosition())

        store.resetMainWindowPreferences()
        val reset = store.loadMainWindowPreferences()
        assertEquals(DesktopWindowPreferences(), reset)
        assertEquals(WindowPosition.PlatformDefault, reset.toComposeWindowPosition())
    }
}

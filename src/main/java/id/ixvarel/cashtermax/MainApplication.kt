/*
 * Builds the application's single main window and ties its placement, position and size to the
 * device settings store. Saved values seed rememberWindowState once; one effect saves every later
 * change back, and a counter that App bumps through its reset callback drives a second effect that
 * resets the store and pushes the restored values into the live window state. The window's current
 * values also reach App as a summary, recomposed as the window changes.
 */
package id.ixvarel.cashtermax

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.window.ApplicationScope
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.rememberWindowState
import id.ixvarel.cashtermax.device.captureMainWindowPreferences
import id.ixvarel.cashtermax.device.createDeviceSettingsStore
import id.ixvarel.cashtermax.device.loadMainWindowPreferences
import id.ixvarel.cashtermax.device.resetMainWindowPreferences
import id.ixvarel.cashtermax.device.saveMainWindowPreferences
import id.ixvarel.cashtermax.device.toComposeWindowPlacement
import id.ixvarel.cashtermax.device.toComposeWindowPosition
import id.ixvarel.cashtermax.device.toComposeWindowSize
import id.ixvarel.cashtermax.device.toWindowSummary

/**
 * Has an ApplicationScope receiver, so it can be passed as application content and call
 * exitApplication when the window is closed.
 */
internal object MainApplication {
    // Application content: the main window, which restores, persists and can reset its placement, position and size
    internal val content: @Composable ApplicationScope.() -> Unit = {
        val deviceSettingsStore = remember { createDeviceSettingsStore() }
        val savedWindowPreferences = remember(deviceSettingsStore) {
            // Loaded once per store, so recompositions don't reread settings. rememberWindowState
            // only uses these as initial values anyway.
            deviceSettingsStore.loadMainWindowPreferences()
        }
        val windowPosition = savedWindowPreferences.toComposeWindowPosition()
        val windowSize = savedWindowPreferences.toComposeWindowSize()
        val windowState = rememberWindowState(
            size = windowSize,
            position = windowPosition,
            placement = savedWindowPreferences.toComposeWindowPlacement(),
        )
        var resetWindowRequest by remember { mutableIntStateOf(0) }

        LaunchedEffect(windowState, deviceSettingsStore) {
            // Emits again whenever a window state value read during capture changes, so every
            // move, resize or placement change is saved. The values applied by a reset are saved
            // through here too.
            snapshotFlow { captureMainWindowPreferences(windowState) }
                .collect { preferences ->
                    deviceSettingsStore.saveMainWindowPreferences(preferences)
                }
        }

        LaunchedEffect(resetWindowRequest) {
            // The effect also runs on first composition with key 0. Skipping it then keeps startup
            // from wiping the saved placement. Each request adds one, so repeated resets always
            // change the key.
            if (resetWindowRequest == 0) return@LaunchedEffect

            // Clears the saved window values in the store before anything reads them, so the load
            // on the next lines sees the post-reset state.
            deviceSettingsStore.resetMainWindowPreferences()
            // Reads back what the store holds after the reset instead of repeating its defaults
            // here.
            val resetPreferences = deviceSettingsStore.loadMainWindowPreferences()
            // Placement is applied first, then position and size, so position and size land on a
            // window already in its restored placement.
            windowState.placement = resetPreferences.toComposeWindowPlacement()
            windowState.position = resetPreferences.toComposeWindowPosition()
            windowState.size = resetPreferences.toComposeWindowSize()
        }

        Window(
            onCloseRequest = ::exitApplication,
            state = windowState,
            title = "Ixvarel Max Windows",
        ) {
            // Reading window state inside the content makes the summary recompose as the window
            // moves or resizes.
            val currentWindowPreferences = captureMainWindowPreferences(windowState)
            // App gets the same store instance the window uses, so both read and write one
            // settings source; onResetWindow only increments the counter and leaves the reset work
            // to the effect above.
            App(
                deviceSettingsStore = deviceSettingsStore,
                windowSummary = currentWindowPreferences.toWindowSummary(),
                onResetWindow = {
                    resetWindowRequest += 1
                },
            )
        }
    }
}

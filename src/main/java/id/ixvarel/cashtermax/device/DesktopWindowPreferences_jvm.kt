/*
 * Converts the main desktop window's size, position, placement and active-window count between
 * DeviceSettingsStore entries, a DesktopWindowPreferences value and Compose window types. Loading
 * reads each key and falls back to fixed defaults, saving writes the keys back, and resetting
 * removes all six keys so that the next load returns the defaults. captureMainWindowPreferences
 * builds the value from a live WindowState, and the to-functions turn it back into Compose size,
 * position and placement, or into a display summary. The X and Y coordinates are handled as a
 * pair: both are present or neither is.
 */
package id.ixvarel.cashtermax.device

import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.WindowPlacement
import androidx.compose.ui.window.WindowPosition
import androidx.compose.ui.window.WindowState
import kotlin.math.roundToInt

/**
 * These fallbacks match the defaults in DesktopWindowSummary, so a fresh install and an empty
 * summary report the same 1440 by 900 size.
 */
private const val DEFAULT_MAIN_WINDOW_WIDTH_DP = 1440.0
private const val DEFAULT_MAIN_WINDOW_HEIGHT_DP = 900.0
private const val DEFAULT_ACTIVE_WINDOW_COUNT = 1

fun DeviceSettingsStore.loadMainWindowPreferences(): DesktopWindowPreferences =
    DesktopWindowPreferences(
        widthDp = getDouble(DeviceSettingsKeys.WINDOW_MAIN_WIDTH_DP) ?: DEFAULT_MAIN_WINDOW_WIDTH_DP,
        heightDp = getDouble(DeviceSettingsKeys.WINDOW_MAIN_HEIGHT_DP) ?: DEFAULT_MAIN_WINDOW_HEIGHT_DP,
        positionXDp = getDouble(DeviceSettingsKeys.WINDOW_MAIN_POSITION_X_DP),
        positionYDp = getDouble(DeviceSettingsKeys.WINDOW_MAIN_POSITION_Y_DP),
        placement =
            if (getString(DeviceSettingsKeys.WINDOW_MAIN_PLACEMENT) == DesktopWindowPlacement.MAXIMIZED.name) {
                DesktopWindowPlacement.MAXIMIZED
            } else {
                DesktopWindowPlacement.FLOATING
            },
        activeWindowCount = getInt(DeviceSettingsKeys.WINDOW_ACTIVE_COUNT) ?: DEFAULT_ACTIVE_WINDOW_COUNT,
    )

fun DeviceSettingsStore.saveMainWindowPreferences(preferences: DesktopWindowPreferences) {
    putDouble(DeviceSettingsKeys.WINDOW_MAIN_WIDTH_DP, preferences.widthDp)
    putDouble(DeviceSettingsKeys.WINDOW_MAIN_HEIGHT_DP, preferences.heightDp)
    // If either coordinate is null, both keys are removed so a stale coordinate from an earlier
    // save cannot come back on its own. For example, X=120 with Y=null removes both keys, the next
    // load gives null for both, and the window opens at the platform default.
    if (preferences.positionXDp != null && preferences.positionYDp != null) {
        putDouble(DeviceSettingsKeys.WINDOW_MAIN_POSITION_X_DP, preferences.positionXDp)
        putDouble(DeviceSettingsKeys.WINDOW_MAIN_POSITION_Y_DP, preferences.positionYDp)
    } else {
        remove(DeviceSettingsKeys.WINDOW_MAIN_POSITION_X_DP)
        remove(DeviceSettingsKeys.WINDOW_MAIN_POSITION_Y_DP)
    }
    putString(DeviceSettingsKeys.WINDOW_MAIN_PLACEMENT, preferences.placement.name)
    putInt(DeviceSettingsKeys.WINDOW_ACTIVE_COUNT, preferences.activeWindowCount)
}

fun DeviceSettingsStore.resetMainWindowPreferences() {
    remove(DeviceSettingsKeys.WINDOW_MAIN_WIDTH_DP)
    remove(DeviceSettingsKeys.WINDOW_MAIN_HEIGHT_DP)
    remove(DeviceSettingsKeys.WINDOW_MAIN_POSITION_X_DP)
    remove(DeviceSettingsKeys.WINDOW_MAIN_POSITION_Y_DP)
    remove(DeviceSettingsKeys.WINDOW_MAIN_PLACEMENT)
    remove(DeviceSettingsKeys.WINDOW_ACTIVE_COUNT)
}

fun DesktopWindowPreferences.toComposeWindowSize(): DpSize =
    DpSize(
        width = widthDp.toFloat().dp,
        height = heightDp.toFloat().dp,
    )

fun DesktopWindowPreferences.toComposeWindowPosition(): WindowPosition =
    if (positionXDp == null || positionYDp == null) {
        WindowPosition.PlatformDefault
    } else {
        WindowPosition.Absolute(
            x = positionXDp.toFloat().dp,
            y = positionYDp.toFloat().dp,
        )
    }

fun DesktopWindowPreferences.toComposeWindowPlacement(): WindowPlacement =
    when (placement) {
        DesktopWindowPlacement.FLOATING -> WindowPlacement.Floating
        DesktopWindowPlacement.MAXIMIZED -> WindowPlacement.Maximized
    }

fun captureMainWindowPreferences(
    windowState: WindowState,
    activeWindowCount: Int = DEFAULT_ACTIVE_WINDOW_COUNT,
): DesktopWindowPreferences {
    // Only an Absolute position is recorded; any other WindowPosition gives null coordinates,
    // which the save then turns into removed keys.
    val absolutePosition = windowState.position as? WindowPosition.Absolute
    return DesktopWindowPreferences(
        widthDp = windowState.size.width.value.toDouble(),
        heightDp = windowState.size.height.value.toDouble(),
        positionXDp = absolutePosition?.x?.value?.toDouble(),
        positionYDp = absolutePosition?.y?.value?.toDouble(),
        placement =
            if (windowState.placement == WindowPlacement.Maximized) {
                DesktopWindowPlacement.MAXIMIZED
            } else {
                DesktopWindowPlacement.FLOATING
            },
        activeWindowCount = activeWindowCount,
    )
}

fun DesktopWindowPreferences.toWindowSummary(): DesktopWindowSummary =
    DesktopWindowSummary(
        widthDp = widthDp.roundToInt(),
        heightDp = heightDp.roundToInt(),
        activeWindowCount = activeWindowCount,
        placementLabel =
            when (placement) {
                // These are user-facing display labels, not the stored enum names.
                DesktopWindowPlacement.FLOATING -> "Normal"
                DesktopWindowPlacement.MAXIMIZED -> "Maksimal"
            },
    )

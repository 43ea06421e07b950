/*
 * Stores window size, optional position, placement and active window count, defaulting to 1440 by
 * 900 dp with null position.
 */
package id.ixvarel.cashtermax.device

data class DesktopWindowPreferences(
    val widthDp: Double = 1440.0,
    val heightDp: Double = 900.0,
    val positionXDp: Double? = null,
    val positionYDp: Double? = null,
    val placement: DesktopWindowPlacement = DesktopWindowPlacement.FLOATING,
    val activeWindowCount: Int = 1
)

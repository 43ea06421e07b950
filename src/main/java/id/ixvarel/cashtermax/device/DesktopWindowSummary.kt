/*
 * Holds rounded window figures and a label for display.
 */
package id.ixvarel.cashtermax.device

data class DesktopWindowSummary(
    val widthDp: Int = 1440,
    val heightDp: Int = 900,
    val activeWindowCount: Int = 1,
    val placementLabel: String = "Normal",
)

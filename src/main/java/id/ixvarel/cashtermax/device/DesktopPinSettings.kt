/*
 * Holds a PIN and two flags choosing where it is required; both flags default to off.
 */
package id.ixvarel.cashtermax.device

data class DesktopPinSettings(
    val pin: String = "",
    val requirePinForItemManagement: Boolean = false,
    val requirePinForReports: Boolean = false,
)

/*
 * Groups a printer's serial link parameters with its command profile, text encoding, paper cut,
 * init and cash drawer choices, each with a default.
 */
package id.ixvarel.cashtermax.device

/**
 * Immutable, so change one value with copy(): copy(serialBaudRate = 19200) keeps every other
 * default, such as 16 * 1024 = 16384 byte chunks.
 */
data class DesktopPrinterDeviceSettings(
    val serialBaudRate: Int = 9600,
    val serialChunkSizeBytes: Int = 16 * 1024,
    val serialChunkDelayMs: Int = 0,
    val serialConnectDelayMs: Int = 0,
    val commandProfile: DesktopPrinterCommandProfile = DesktopPrinterCommandProfile.ESCPOS_GENERIC,
    val textEncoding: DesktopPrinterTextEncoding = DesktopPrinterTextEncoding.CP437,
    val autoCutPaper: Boolean = false,
    val printerInit: Boolean = true,
    val cashDrawer: DesktopPrinterCashDrawer = DesktopPrinterCashDrawer.NONE,
)

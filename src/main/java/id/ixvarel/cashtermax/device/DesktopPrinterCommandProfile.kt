/*
 * Enumerates the command profiles a printer can be set to; ESCPOS_GENERIC is the device settings
 * default.
 */
package id.ixvarel.cashtermax.device

enum class DesktopPrinterCommandProfile {
    ESCPOS_GENERIC,
    ESCPOS_SAFE,
    ESCPOS_LEGACY,
}

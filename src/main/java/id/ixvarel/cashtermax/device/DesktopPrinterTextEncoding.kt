/*
 * Enumerates the code pages selectable for printer text; CP437 is the device settings default.
 */
package id.ixvarel.cashtermax.device

enum class DesktopPrinterTextEncoding {
    CP437,
    CP850,
    CP858,
    CP1252,
    CP852,
}

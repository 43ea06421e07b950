/*
 * Enumerates the selectable cash drawer options for a printer; NONE is the device settings
 * default.
 */
package id.ixvarel.cashtermax.device

enum class DesktopPrinterCashDrawer {
    NONE,
    TYPE_1,
    TYPE_2,
    PIN_2_100MS,
    PIN_5_100MS,
    PIN_2_200MS,
    PIN_5_200MS,
}

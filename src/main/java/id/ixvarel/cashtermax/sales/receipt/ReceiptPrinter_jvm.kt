/*
 * Converts millimetres to printer points and creates the desktop receipt printer.
 */
package id.ixvarel.cashtermax.sales.receipt

import id.ixvarel.cashtermax.device.DeviceSettingsStore

/**
 * Uses 72 points per inch over 25.4 mm per inch, so 58 mm gives about 164.4 points.
 */
internal fun millimetersToPrinterPoints(value: Double): Double = value * 72.0 / 25.4

fun createReceiptPrinter(
    deviceSettingsStore: DeviceSettingsStore? = null,
    onLastPrinterChanged: (String) -> Unit = {},
): ReceiptPrinter = DesktopReceiptPrinter(deviceSettingsStore, onLastPrinterChanged)

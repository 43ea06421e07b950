/*
 * Desktop entry point that supplies the PDF exporter, together with a logo width limit for thermal
 * PDFs.
 */
package id.ixvarel.cashtermax.sales.receipt

internal const val THERMAL_PDF_LOGO_WIDTH_PX = 370

fun createReceiptPdfExporter(): ReceiptPdfExporter = DesktopReceiptPdfExporter()

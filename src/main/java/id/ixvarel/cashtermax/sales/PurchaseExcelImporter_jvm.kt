/*
 * Returns a new DesktopPurchaseExcelImporter on each call as the PurchaseExcelImporter.
 */
package id.ixvarel.cashtermax.sales

fun createPurchaseExcelImporter(): PurchaseExcelImporter = DesktopPurchaseExcelImporter()

package id.ixvarel.cashtermax.sales

/**
 * JVM actual factory; each call returns a new DesktopPurchaseExcelImporter.
 */
actual fun createPurchaseExcelImporter(): PurchaseExcelImporter = DesktopPurchaseExcelImporter()

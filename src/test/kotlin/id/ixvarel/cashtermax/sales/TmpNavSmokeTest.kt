package id.ixvarel.cashtermax.sales

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.ImageComposeScene
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import id.ixvarel.cashtermax.auth.DesktopEntitlementSnapshot
import id.ixvarel.cashtermax.auth.DesktopEntitlementStatus
import id.ixvarel.cashtermax.device.DesktopPinSettings
import id.ixvarel.cashtermax.device.DesktopPrinterDeviceSettings
import id.ixvarel.cashtermax.device.DesktopUiPreferences
import id.ixvarel.cashtermax.device.DesktopWindowSummary
import id.ixvarel.cashtermax.localization.AppLanguagePreference
import id.ixvarel.cashtermax.purchase.TestAccount
import id.ixvarel.cashtermax.purchase.ui
import id.ixvarel.cashtermax.report.createReportExcelExporter
import id.ixvarel.cashtermax.report.createReportRepository
import id.ixvarel.cashtermax.sales.receipt.createReceiptPdfExporter
import id.ixvarel.cashtermax.sales.receipt.createReceiptPrinter
import id.ixvarel.cashtermax.update.DesktopAppUpdateState
import kotlin.test.Test
import kotlin.test.assertEquals

class TmpNavSmokeTest {
    @Test
    fun routes() {
        System.setProperty("java.awt.headless", "true")
        val account = TestAccount()
        account.addItem("A1", 1000.0, 5.0)
        val vm = SalesViewModel(account.session, createSalesRepository(), createReceiptPrinter(), createReceiptPdfExporter(), {}, {})
        var nav: NavHostController? = null
        val log = mutableListOf<String>()
        val scene = ui { ImageComposeScene(1600, 1000) }
        ui {
            vm.refreshSnapshot()
            scene.setContent {
                val navController = rememberNavController()
                nav = navController
                val pending = remember { mutableStateOf<TransactionHistoryPurchaseDetail?>(null) }
                androidx.compose.material3.Text("CART=" + vm.uiState.cartLines.size + " PM=" + vm.uiState.paymentMethods)
                NavHost(navController, ROUTE_SALES) {
                    salesNavGraph(
                        vm, "Tes", "tes@example.com", 1L, 0L, DesktopEntitlementSnapshot(DesktopEntitlementStatus.ACTIVE),
                        DesktopAppUpdateState(latestVersion = "9", downloadUrl = "x"), DesktopUiPreferences(), DesktopPinSettings(),
                        DesktopPrinterDeviceSettings(), AppLanguagePreference.SYSTEM, null, emptyList(), false, null, emptyList(), false, null,
                        DesktopWindowSummary(), vm.uiState, false, false, DesktopEntitlementSnapshot(DesktopEntitlementStatus.EXPIRED, message = "Habis"), "Sinkron ok",
                        {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, navController, { log += "check"; it() }, {}, {}, {},
                        account.session, createItemManagementRepository(account.holder), createItemExcelImporter(), account.holder, {},
                        createReportRepository(account.holder), createReportExcelExporter(), createPurchaseRepository(account.holder),
                        pending, {}, { it() }, createPurchaseExcelImporter(), {}, {}, createTransactionHistoryRepository(account.holder), this,
                    )
                }
            }
        }
        var t = 0L
        fun frames() { repeat(10) { t += 100_000_000L; ui { scene.render(t) }; Thread.sleep(100) } }
        frames()
        for (route in listOf(ROUTE_ITEM_MANAGEMENT, ROUTE_REPORT, ROUTE_PURCHASE, ROUTE_TRANSACTION_HISTORY)) {
            ui { nav!!.navigate(route) }
            frames()
            assertEquals(route, ui { nav!!.currentDestination?.route })
            ui { nav!!.popBackStack() }
            frames()
            assertEquals(ROUTE_SALES, ui { nav!!.currentDestination?.route })
        }
        id.ixvarel.cashtermax.purchase.awaitUntil { !vm.uiState.isLoading }
        ui { vm.addItemToCart(vm.uiState.catalogItems.first()) }
        frames()
        t += 100_000_000L
        val image = ui { scene.render(t) }
        java.io.File("/tmp/salesa-sales.png").writeBytes(org.jetbrains.skia.Image.makeFromBitmap(org.jetbrains.skia.Bitmap.makeFromImage(image)).encodeToData()!!.bytes)
        ui { scene.close() }
    }
}

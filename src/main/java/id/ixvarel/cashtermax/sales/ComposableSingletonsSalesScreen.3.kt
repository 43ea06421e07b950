package id.ixvarel.cashtermax.sales

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import id.ixvarel.cashtermax.auth.DesktopEntitlementSnapshot
import id.ixvarel.cashtermax.device.DesktopPinSettings
import id.ixvarel.cashtermax.device.DesktopPrinterDeviceSettings
import id.ixvarel.cashtermax.device.DesktopUiPreferences
import id.ixvarel.cashtermax.device.DesktopWindowSummary
import id.ixvarel.cashtermax.localization.AppLanguagePreference
import id.ixvarel.cashtermax.sales.receipt.ReceiptPrinterOption
import id.ixvarel.cashtermax.sales.receipt.SalesPrintSettings
import id.ixvarel.cashtermax.update.DesktopAppUpdateState

object `ComposableSingletons$SalesScreenKt` {

    // Preview content for the sales screen: sample data, with callbacks that either
    // do nothing or forward to the preview handlers.
    @Composable
    private fun `lambda__387003917$lambda$0`() {
        // The status is passed positionally, and the message is passed by name.
        val snapshot = DesktopEntitlementSnapshot(
            id.ixvarel.cashtermax.auth.DesktopEntitlementStatus.TRIAL_ACTIVE,
            "2026-03-27 14:35:00.000000",
            message = "Trial desktop aktif sampai 27 Mar 2026 14:35."
        )
        val appUpdateState = DesktopAppUpdateState(
            "1.0.0", "1.0.1",
            downloadUrl = "https://downloads.example/desktop-setup.exe"
        )
        // Default-constructed settings let the preview show the defaults. Their change callbacks
        // forward to the preview handlers.
        val preferences = DesktopUiPreferences()
        val pinSettings = DesktopPinSettings()
        val printerDeviceSettings = DesktopPrinterDeviceSettings()
        val appLanguagePreference = AppLanguagePreference.SYSTEM
        // "XP-58BT", which is passed as a selected printer, appears in this list.
        val systemPrinterOptions = listOf(
            ReceiptPrinterOption("Epson TM-T82III", "Printer sistem desktop"),
            ReceiptPrinterOption("XP-58BT", "Printer thermal Bluetooth terdaftar")
        )
        // "COM5", which is passed as the selected port, is the first entry here.
        val serialPortOptions = listOf(
            ReceiptPrinterOption("COM5", "Bluetooth serial port"),
            ReceiptPrinterOption("COM7", "USB serial adapter")
        )
        val windowSummary = DesktopWindowSummary()
        // The first item fills every optional field, including two wholesale tiers (12.0 at
        // 14000.0 and 24.0 at 13000.0) and two multi-price options. The second item passes null
        // and no lists, so both the full and the bare shapes are shown.
        val catalogItems = listOf(
            SaleCatalogItem(
                "1", "BRG-001", "Kopi Susu Gula Aren", 15000.0, 10000.0, 10.0, true, "Cup", 1, 0.0, 1,
                50000.0, 4.0,
                listOf(SaleWholesalePrice(12.0, 14000.0), SaleWholesalePrice(24.0, 13000.0)),
                listOf(SaleMultiPriceOption("Reseller", 14500.0), SaleMultiPriceOption("Promo Member", 14250.0))
            ),
            SaleCatalogItem(
                "2", "BRG-002", "Croissant Butter", 18000.0, 12000.0, 5.0, true, "Pcs", 1, 0.0, 1,
                null, null
            )
        )
        // The amounts are in ascending order, and 50000.0 matches the paid input set below.
        val quickCashAmounts = listOf(5000.0, 10000.0, 20000.0, 50000.0, 100000.0)
        val paymentMethods = listOf("Tunai", "QRIS", "Transfer")
        // The cart lines reuse the catalog ids "1" and "2" and the same codes and names, so each
        // line matches a listed item.
        val cartLines = listOf(
            SaleCartLine(
                "1", "BRG-001", "Kopi Susu Gula Aren", 15000.0, 10000.0, 2.0, "Cup", 1, 0.0, 1, true,
                10.0, 50000.0, 4.0,
                listOf(SaleWholesalePrice(12.0, 14000.0), SaleWholesalePrice(24.0, 13000.0)),
                listOf(SaleMultiPriceOption("Reseller", 14500.0), SaleMultiPriceOption("Promo Member", 14250.0))
            ),
            SaleCartLine(
                "2", "BRG-002", "Croissant Butter", 18000.0, 12000.0, 1.0, "Pcs", 1, 0.0, 1, true,
                5.0, null, null
            )
        )
        val customerOptions = listOf(
            SaleCustomerOption("cust-1", "Andi Saputra", "08123456789", "andi@example.com")
        )
        // The draft repeats every field of the "cust-1" option, so it corresponds to the one
        // listed customer.
        val customerDraft = SaleCustomerDraft("cust-1", "Andi Saputra", "08123456789", "andi@example.com")
        // This entitlement carries UNVERIFIED, while the snapshot passed separately to SalesScreen
        // carries TRIAL_ACTIVE. The two values are independent, so the screen receives both
        // statuses.
        val entitlement = DesktopEntitlement(DesktopEntitlementStatus.UNVERIFIED, message = null)
        // "kopi" and "andi" appear, ignoring case, in the first item's name and the customer's
        // name. The selected payment method is one of the listed strings. The paid amount is kept
        // as text, not as a Double.
        val uiState = SalesUiState(
            productQuery = "kopi",
            customerQuery = "andi",
            catalogItems = catalogItems,
            customerOptions = customerOptions,
            customerDraft = customerDraft,
            paymentMethods = paymentMethods,
            quickCashAmounts = quickCashAmounts,
            selectedPaymentMethod = "Tunai",
            cartLines = cartLines,
            paidAmountInput = "50000",
            entitlement = entitlement,
            cashierName = "Kasir Demo",
            statusMessage = "Preview state penjualan desktop."
        )
        // All arguments are positional, so their order must follow the SalesScreen parameter order
        // exactly. Several neighbouring arguments share a type, such as the String names and the
        // false flags, so a reordered parameter list would still compile but pass the wrong
        // values. Each callback is wrapped in remember without keys, so the same lambda instance
        // is kept across recompositions. The empty {} callbacks make those actions do nothing
        // here.
        SalesScreen(
            "Toko Demo",
            "demo@shop.example",
            128L,
            7L,
            snapshot,
            appUpdateState,
            preferences,
            pinSettings,
            printerDeviceSettings,
            appLanguagePreference,
            "Epson TM-T82",
            systemPrinterOptions,
            false,
            "XP-58BT",
            serialPortOptions,
            false,
            "COM5",
            windowSummary,
            uiState,
            false,
            false,
            null,
            "Perbarui data terakhir berhasil.",
            remember { {} },
            remember { {} },
            remember { {} },
            remember { { value: DesktopUiPreferences -> `lambda__387003917$lambda$0$3$0`(value) } },
            remember { { value: DesktopPinSettings -> `lambda__387003917$lambda$0$4$0`(value) } },
            remember { { value: DesktopPrinterDeviceSettings -> `lambda__387003917$lambda$0$5$0`(value) } },
            remember { { value: AppLanguagePreference -> `lambda__387003917$lambda$0$6$0`(value) } },
            remember { {} },
            remember { {} },
            remember { { value: String -> `lambda__387003917$lambda$0$9$0`(value) } },
            remember { { value: String -> `lambda__387003917$lambda$0$10$0`(value) } },
            remember { { value: SalesPrintSettings -> `lambda__387003917$lambda$0$11$0`(value) } },
            remember { { input: SaveReceiptIdentityInput -> `lambda__387003917$lambda$0$12$0`(input) } },
            remember { {} },
            remember { {} },
            remember { { action: () -> Unit -> `lambda__387003917$lambda$0$15$0`(action) } },
            remember { {} },
            remember { {} },
            remember { {} },
            remember {
                { first: String, second: String, third: String ->
                    `lambda__387003917$lambda$0$19$0`(first, second, third)
                }
            },
            remember {
                { first: String, second: String, third: String, fourth: String, fifth: String ->
                    `lambda__387003917$lambda$0$20$0`(first, second, third, fourth, fifth)
                }
            },
            remember { { first: String, second: String -> `lambda__387003917$lambda$0$21$0`(first, second) } },
            remember { { value: String -> `lambda__387003917$lambda$0$22$0`(value) } },
            remember { { value: String -> `lambda__387003917$lambda$0$23$0`(value) } },
            remember { {} },
            remember { { value: String -> `lambda__387003917$lambda$0$25$0`(value) } },
            remember { { item: SaleCatalogItem -> `lambda__387003917$lambda$0$26$0`(item) } },
            remember { { value: String -> `lambda__387003917$lambda$0$27$0`(value) } },
            remember { { amount: Double -> `lambda__387003917$lambda$0$28$0`(amount) } },
            remember { { value: String -> `lambda__387003917$lambda$0$29$0`(value) } },
            remember { { mode: SaleAdjustmentMode -> `lambda__387003917$lambda$0$30$0`(mode) } },
            remember { { value: String -> `lambda__387003917$lambda$0$31$0`(value) } },
            remember { { mode: SaleAdjustmentMode -> `lambda__387003917$lambda$0$32$0`(mode) } },
            remember { { value: String -> `lambda__387003917$lambda$0$33$0`(value) } },
            remember { { value: String -> `lambda__387003917$lambda$0$34$0`(value) } },
            remember { { customer: SaleCustomerOption -> `lambda__387003917$lambda$0$35$0`(customer) } },
            remember { { value: String -> `lambda__387003917$lambda$0$36$0`(value) } },
            remember { { value: String -> `lambda__387003917$lambda$0$37$0`(value) } },
            remember { { value: String -> `lambda__387003917$lambda$0$38$0`(value) } },
            remember { {} },
            remember {
                { lineId: String, option: SaleMultiPriceOption ->
                    `lambda__387003917$lambda$0$40$0`(lineId, option)
                }
            },
            remember { { first: String, second: String -> `lambda__387003917$lambda$0$41$0`(first, second) } },
            remember { { first: String, second: String -> `lambda__387003917$lambda$0$42$0`(first, second) } },
            remember { { value: String -> `lambda__387003917$lambda$0$43$0`(value) } },
            remember { { value: String -> `lambda__387003917$lambda$0$44$0`(value) } },
            remember { { value: String -> `lambda__387003917$lambda$0$45$0`(value) } },
            remember { {} },
            remember { {} },
            remember { {} },
            remember { {} },
            remember { {} },
            remember { {} },
            remember { {} },
            remember { {} },
            remember { {} },
            remember { {} }
        )
    }
}

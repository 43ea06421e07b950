/*
 * Holds composable lambdas and plain function values as fields of one object, so the sales screen
 * and its preview get the same instances on every read. Text lambdas look up their string resource
 * each time they compose, not when the field is set. SalesScreenPreviewContent builds sample
 * settings, catalog, cart and customer data, then calls SalesScreen with empty callbacks, and
 * salesScreenPreview wraps that call. No field changes after the object is created, so no call
 * order is required.
 */
package id.ixvarel.cashtermax.sales

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.unit.dp
import dalrinex.composeapp.generated.resources.Res
import dalrinex.composeapp.generated.resources.help_open_whatsapp
import dalrinex.composeapp.generated.resources.help_title
import dalrinex.composeapp.generated.resources.support_whatsapp_label
import id.ixvarel.cashtermax.support.SUPPORT_WHATSAPP_DISPLAY_NUMBER
import kotlin.jvm.functions.Function2
import kotlin.jvm.functions.Function3
import org.jetbrains.compose.resources.stringResource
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
import dalrinex.composeapp.generated.resources.access_blocked_title
import dalrinex.composeapp.generated.resources.common_close
import dalrinex.composeapp.generated.resources.stock_insufficient_title

// Cached composable lambdas of the sales screen: the help and support texts, the preview, and
// the labels and no-op callbacks further down.
internal object ComposableSingletonsSalesScreenKt {
    /**
     * Takes RowScope as a receiver so it can fill row content slots such as a button's content;
     * the scope itself is not used. The cast gives the function shape that takes the Composer and
     * the change flags as explicit parameters.
     */
    internal val helpOpenWhatsAppLabel: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        key = -445423711,
        tracked = false
    ) @Composable { _: RowScope ->
        Text(
            text = stringResource(Res.string.help_open_whatsapp)
        )
    } as Function3<RowScope, Composer, Int, Unit>

    /**
     * Has no receiver, so it fits a plain composable slot such as a dialog title.
     */
    internal val helpTitle: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = 1500668026,
        tracked = false
    ) @Composable {
        Text(
            text = stringResource(Res.string.help_title)
        )
    } as Function2<Composer, Int, Unit>

    /**
     * The display number is the one format argument to the label resource. The 8 dp spacing only
     * shows once the Column holds more than one child.
     */
    internal val supportWhatsAppText: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = -398311399,
        tracked = false
    ) @Composable {
        Column(
            verticalArrangement = Arrangement.spacedBy(space = 8.dp)
        ) {
            Text(
                text = stringResource(Res.string.support_whatsapp_label, SUPPORT_WHATSAPP_DISPLAY_NUMBER)
            )
        }
    } as Function2<Composer, Int, Unit>

    /**
     * Each instance is created once with its own fixed key and tracked = false, so every
     * recomposition reuses the same lambda object. The first three are empty; the last shows the
     * preview content below.
     */
    internal val `lambda$426894006`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = 426894006,
        tracked = false
    ) { composer: Composer, changed: Int ->
    } as Function2<Composer, Int, Unit>

    /**
     * Matches the RowScope slot shape but composes nothing, so any slot given it stays empty.
     */
    internal val `lambda$911004196`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        key = 911004196,
        tracked = false
    ) { scope: RowScope, composer: Composer, changed: Int ->
    } as Function3<RowScope, Composer, Int, Unit>

    /**
     * Same shape as the first empty lambda but with its own key, so the two stay separate
     * instances.
     */
    internal val `lambda$858348031`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = 858348031,
        tracked = false
    ) { composer: Composer, changed: Int ->
    } as Function2<Composer, Int, Unit>

    /**
     * Sends the preview through SalesScreenPreviewContent, so sample data changes stay in that
     * function and leave this key and instance as they are.
     */
    internal val salesScreenPreview: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = -387003917,
        tracked = false
    ) @Composable {
        SalesScreenPreviewContent()
    } as Function2<Composer, Int, Unit>


    // Preview content for the sales screen: sample data, with callbacks that do nothing.
    @Composable
    internal fun SalesScreenPreviewContent() {
        // A trial-active status, a timestamp string and a message that the preview shows as
        // entitlement text.
        val snapshot = DesktopEntitlementSnapshot(
            id.ixvarel.cashtermax.auth.DesktopEntitlementStatus.TRIAL_ACTIVE,
            "2026-03-27 14:35:00.000000",
            message = "Trial desktop aktif sampai 27 Mar 2026 14:35."
        )
        // The first two arguments are version strings, the second higher than the first, and the
        // download address is passed by name.
        val appUpdateState = DesktopAppUpdateState(
            "1.0.0", "1.0.1",
            downloadUrl = "https://downloads.example/desktop-setup.exe"
        )
        // Default-constructed settings let the preview show the defaults.
        val preferences = DesktopUiPreferences()
        val pinSettings = DesktopPinSettings()
        val printerDeviceSettings = DesktopPrinterDeviceSettings()
        val appLanguagePreference = AppLanguagePreference.SYSTEM
        // Each option pairs a device name with a description. The printer selected in the
        // SalesScreen call below is passed as a separate string.
        val systemPrinterOptions = listOf(
            ReceiptPrinterOption("Epson TM-T82III", "Printer sistem desktop"),
            ReceiptPrinterOption("XP-58BT", "Printer thermal Bluetooth terdaftar")
        )
        // "COM5" is the same string passed below as the selected serial port, so one option
        // matches the selection.
        val serialPortOptions = listOf(
            ReceiptPrinterOption("COM5", "Bluetooth serial port"),
            ReceiptPrinterOption("COM7", "USB serial adapter")
        )
        // Default window summary, as with the settings above.
        val windowSummary = DesktopWindowSummary()
        // The first item has two wholesale tiers, 12 at 14000 and 24 at 13000, and two multi-price
        // options. The second passes null for both nullable values and leaves out the lists, so
        // those come from parameter defaults.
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
        // Passed as moneyNominals in the UI state; their order is the order the amounts are given.
        val quickCashAmounts = listOf(5000.0, 10000.0, 20000.0, 50000.0, 100000.0)
        // "Tunai" is selected in the UI state below and matches the first entry here.
        val paymentMethods = listOf("Tunai", "QRIS", "Transfer")
        // The cart lines reuse the catalog ids "1" and "2", with quantities 2.0 and 1.0. They
        // repeat the wholesale tiers and multi-price options, so each line has its own copy of the
        // price data.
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
        // The draft below has the same id and fields as this suggestion, so the preview shows a
        // customer already chosen from the list.
        val customerOptions = listOf(
            SaleCustomerOption("cust-1", "Andi Saputra", "08123456789", "andi@example.com")
        )
        val customerDraft = SaleCustomerDraft("cust-1", "Andi Saputra", "08123456789", "andi@example.com")
        // A separate entitlement type for the sales state: unverified with no message, unlike the
        // trial-active snapshot above.
        val entitlement = DesktopEntitlement(DesktopEntitlementStatus.UNVERIFIED, message = null)
        // The search query "kopi" and the lookup query "andi" match text in the sample item name
        // and the sample customer. Fields not named here keep their defaults.
        val uiState = SalesUiState(
            searchQuery = "kopi",
            customerLookupQuery = "andi",
            catalogItems = catalogItems,
            customerSuggestions = customerOptions,
            customerDraft = customerDraft,
            paymentMethods = paymentMethods,
            moneyNominals = quickCashAmounts,
            selectedPaymentMethod = "Tunai",
            cartLines = cartLines,
            payAmountInput = "50000",
            entitlement = entitlement,
            activeCashierName = "Kasir Demo",
            infoMessage = "Preview state penjualan desktop."
        )
        // Arguments are bound by position, so they must follow SalesScreen's parameter order. Two
        // callbacks of the same type swapped in that list would still compile but be bound to the
        // wrong action. Each remember keeps one lambda instance across recompositions, so these
        // arguments don't change between passes. The two Long values, the false flags, the null
        // and the message are sample values only.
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
            remember { { value: DesktopUiPreferences ->  } },
            remember { { value: DesktopPinSettings ->  } },
            remember { { value: DesktopPrinterDeviceSettings ->  } },
            remember { { value: AppLanguagePreference ->  } },
            remember { {} },
            remember { {} },
            remember { { value: String? ->  } },
            remember { { value: String? ->  } },
            remember { { value: SalesPrintSettings ->  } },
            remember { { input: SaveReceiptIdentityInput ->  } },
            remember { {} },
            remember { {} },
            remember { { action: () -> Unit ->  } },
            remember { {} },
            remember { {} },
            remember { {} },
            remember {
                { first: String, second: String, third: String ->
                    
                }
            },
            remember {
                { first: String, second: String, third: String, fourth: String, fifth: String ->
                    
                }
            },
            remember { { first: String, second: String ->  } },
            remember { { value: String ->  } },
            remember { { value: String ->  } },
            remember { {} },
            remember { { value: String ->  } },
            remember { { item: SaleCatalogItem ->  } },
            remember { { value: String ->  } },
            remember { { amount: Double ->  } },
            remember { { value: String ->  } },
            remember { { mode: SaleAdjustmentMode ->  } },
            remember { { value: String ->  } },
            remember { { mode: SaleAdjustmentMode ->  } },
            remember { { value: String ->  } },
            remember { { value: String ->  } },
            remember { { customer: SaleCustomerOption ->  } },
            remember { { value: String ->  } },
            remember { { value: String ->  } },
            remember { { value: String ->  } },
            remember { {} },
            remember {
                { lineId: String, option: SaleMultiPriceOption? ->
                    
                }
            },
            remember { { first: String, second: String ->  } },
            remember { { first: String, second: String ->  } },
            remember { { value: String ->  } },
            remember { { value: String ->  } },
            remember { { value: String ->  } },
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

    // Lambdas of the sales screen: composable text labels and callbacks that do
    // nothing, apart from one that runs the action it is given.

    val stockInsufficientTitle: @Composable () -> Unit = {
      Text(text = stringResource(Res.string.stock_insufficient_title))
    }

    /**
     * A RowScope receiver lambda for a close button's content.
     */
    val closeButtonLabel: @Composable RowScope.() -> Unit = {
            Text(text = stringResource(Res.string.common_close))
        }

    /**
     * A plain composable title slot for the blocked-access notice.
     */
    val accessBlockedTitle: @Composable () -> Unit = {
            Text(text = stringResource(Res.string.access_blocked_title))
        }

    /**
     * A plain function value, not a composable. It takes the new preferences and returns Unit
     * without storing them.
     */
    val noOpSaveDesktopUiPreferences = { it: DesktopUiPreferences -> 
            Unit
        }

    /**
     * Ignores the PIN settings it is given.
     */
    val noOpSaveDesktopPinSettings = { it: DesktopPinSettings -> 
            Unit
        }

    /**
     * Ignores the printer device settings passed in.
     */
    val noOpSaveDesktopPrinterDeviceSettings = { it: DesktopPrinterDeviceSettings -> 
            Unit
        }

    /**
     * Ignores the language choice, so the shown language never changes through it.
     */
    val noOpSaveAppLanguagePreference = { it: AppLanguagePreference -> 
            Unit
        }

    /**
     * Accepts a nullable printer name; null and non-null are both ignored.
     */
    val noOpSaveSelectedEscPosPrinterName = { it: String? -> 
            Unit
        }

    /**
     * Nullable like the printer-name callback; any path or null is ignored.
     */
    val noOpSaveSelectedEscPosSerialPortPath = { it: String? -> 
            Unit
        }

    /**
     * Ignores the print settings it is given.
     */
    val noOpSavePrintSettings = { it: SalesPrintSettings -> 
            Unit
        }

    /**
     * Ignores the receipt identity input.
     */
    val noOpSaveReceiptIdentity = { it: SaveReceiptIdentityInput -> 
            Unit
        }

    /**
     * Calls the given action at once and returns Unit. Any step gated through it always goes
     * ahead, and it is the only callback here with an effect.
     */
    val alwaysAllowItemManagementAccess = { onAllowed: () -> Unit -> 
            onAllowed()
            Unit
        }

    /**
     * Takes three strings and ignores all of them.
     */
    val noOpCreateCashier = { _: String, _: String, _: String -> 
            Unit
        }

    /**
     * Same as the create callback but with five string arguments.
     */
    val noOpUpdateCashier = { _: String, _: String, _: String, _: String, _: String -> 
            Unit
        }

    /**
     * Takes two strings and ignores both.
     */
    val noOpActivateCashier = { _: String, _: String -> 
            Unit
        }

    /**
     * Ignores the string it receives.
     */
    val noOpLogoutCashier = { it: String -> 
            Unit
        }

    /**
     * Ignores the string it receives, so nothing is deleted.
     */
    val noOpDeleteCashier = { it: String -> 
            Unit
        }

    /**
     * Search text changes are dropped, so the query in the state stays the same.
     */
    val noOpSearchChange = { it: String -> 
            Unit
        }

    /**
     * Ignores the catalog item, so the cart is unchanged.
     */
    val noOpAddItem = { it: SaleCatalogItem -> 
            Unit
        }

    /**
     * Ignores the chosen payment method.
     */
    val noOpSelectPaymentMethod = { it: String -> 
            Unit
        }

    /**
     * Takes a Double amount, the same type as the quick cash entries, and drops it.
     */
    val noOpSelectMoneyNominal = { it: Double -> 
            Unit
        }

    /**
     * Ignores the discount text.
     */
    val noOpTransactionDiscountInputChange = { it: String -> 
            Unit
        }

    /**
     * Ignores the discount mode.
     */
    val noOpSelectTransactionDiscountMode = { it: SaleAdjustmentMode -> 
            Unit
        }

    /**
     * Ignores the tax text.
     */
    val noOpTaxInputChange = { it: String -> 
            Unit
        }

    /**
     * Ignores the tax mode, like the discount one.
     */
    val noOpSelectTaxMode = { it: SaleAdjustmentMode -> 
            Unit
        }

    /**
     * Ignores the pay amount text, so the amount in the state stays as it is.
     */
    val noOpPayAmountChange = { it: String -> 
            Unit
        }

    /**
     * Ignores the lookup text.
     */
    val noOpCustomerLookupQueryChange = { it: String -> 
            Unit
        }

    /**
     * Ignores the selected customer.
     */
    val noOpSelectCustomer = { it: SaleCustomerOption -> 
            Unit
        }

    /**
     * Ignores the new name.
     */
    val noOpCustomerNameChange = { it: String -> 
            Unit
        }

    /**
     * Ignores the new phone.
     */
    val noOpCustomerPhoneChange = { it: String -> 
            Unit
        }

    /**
     * Ignores the new email.
     */
    val noOpCustomerEmailChange = { it: String -> 
            Unit
        }

    /**
     * The option is nullable, so both picking an option and clearing it reach this callback, and
     * both are ignored.
     */
    val noOpSelectCartLineMultiPrice = { _: String, option: SaleMultiPriceOption? -> 
            Unit
        }

    /**
     * Takes two strings and ignores both.
     */
    val noOpUpdateCartLineQuantity = { _: String, _: String -> 
            Unit
        }

    /**
     * Same two-string shape as the quantity callback, and also does nothing.
     */
    val noOpUpdateCartLineSellPrice = { _: String, _: String -> 
            Unit
        }

    /**
     * Ignores the line id.
     */
    val noOpIncrementCartLine = { it: String -> 
            Unit
        }

    /**
     * Ignores the line id, like the increment callback.
     */
    val noOpDecrementCartLine = { it: String -> 
            Unit
        }

    /**
     * Ignores the line id, so every cart line stays.
     */
    val noOpRemoveCartLine = { it: String -> 
            Unit
        }
}

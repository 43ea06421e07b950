package id.ixvarel.cashtermax.sales

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import dalrinex.composeapp.generated.resources.Res
import dalrinex.composeapp.generated.resources.access_blocked_title
import dalrinex.composeapp.generated.resources.common_close
import dalrinex.composeapp.generated.resources.stock_insufficient_title
import id.ixvarel.cashtermax.device.DesktopPinSettings
import id.ixvarel.cashtermax.device.DesktopPrinterDeviceSettings
import id.ixvarel.cashtermax.device.DesktopUiPreferences
import id.ixvarel.cashtermax.localization.AppLanguagePreference
import id.ixvarel.cashtermax.sales.receipt.SalesPrintSettings
import org.jetbrains.compose.resources.stringResource

// Lambdas of the sales screen: composable text labels and callbacks that do
// nothing, apart from one that runs the action it is given.

val stockInsufficientTitle: @Composable () -> Unit = {
  Text(text = stringResource(Res.string.stock_insufficient_title))
}

/**
 * The RowScope receiver means this label fits only a Row-scoped slot, such as button content, and
 * cannot be passed as a plain composable.
 */
val closeButtonLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(Res.string.common_close))
    }

val accessBlockedTitle: @Composable () -> Unit = {
        Text(text = stringResource(Res.string.access_blocked_title))
    }

/**
 * From here on, each callback takes its arguments and discards them, so calling any of them has no
 * effect.
 */
val noOpSaveDesktopUiPreferences = { it: DesktopUiPreferences -> 
        Unit
    }

val noOpSaveDesktopPinSettings = { it: DesktopPinSettings -> 
        Unit
    }

val noOpSaveDesktopPrinterDeviceSettings = { it: DesktopPrinterDeviceSettings -> 
        Unit
    }

val noOpSaveAppLanguagePreference = { it: AppLanguagePreference -> 
        Unit
    }

/**
 * Accepts null as well as text, and both are ignored alike.
 */
val noOpSaveSelectedEscPosPrinterName = { it: String? -> 
        Unit
    }

val noOpSaveSelectedEscPosSerialPortPath = { it: String? -> 
        Unit
    }

val noOpSavePrintSettings = { it: SalesPrintSettings -> 
        Unit
    }

val noOpSaveReceiptIdentity = { it: SaveReceiptIdentityInput -> 
        Unit
    }

/**
 * Runs the given action once, right away and on the calling thread, with no condition checked
 * first, so whatever it wraps always proceeds.
 */
val alwaysAllowItemManagementAccess = { onAllowed: () -> Unit -> 
        onAllowed()
        Unit
    }

val noOpCreateCashier = { _: String, _: String, _: String -> 
        Unit
    }

val noOpUpdateCashier = { _: String, _: String, _: String, _: String, _: String -> 
        Unit
    }

val noOpActivateCashier = { _: String, _: String -> 
        Unit
    }

val noOpLogoutCashier = { it: String -> 
        Unit
    }

val noOpDeleteCashier = { it: String -> 
        Unit
    }

val noOpSearchChange = { it: String -> 
        Unit
    }

val noOpAddItem = { it: SaleCatalogItem -> 
        Unit
    }

val noOpSelectPaymentMethod = { it: String -> 
        Unit
    }

val noOpSelectMoneyNominal = { it: Double -> 
        Unit
    }

val noOpTransactionDiscountInputChange = { it: String -> 
        Unit
    }

val noOpSelectTransactionDiscountMode = { it: SaleAdjustmentMode -> 
        Unit
    }

val noOpTaxInputChange = { it: String -> 
        Unit
    }

val noOpSelectTaxMode = { it: SaleAdjustmentMode -> 
        Unit
    }

val noOpPayAmountChange = { it: String -> 
        Unit
    }

val noOpCustomerLookupQueryChange = { it: String -> 
        Unit
    }

val noOpSelectCustomer = { it: SaleCustomerOption -> 
        Unit
    }

val noOpCustomerNameChange = { it: String -> 
        Unit
    }

val noOpCustomerPhoneChange = { it: String -> 
        Unit
    }

val noOpCustomerEmailChange = { it: String -> 
        Unit
    }

/**
 * The option is named but never read, so a null option is ignored like a present one.
 */
val noOpSelectCartLineMultiPrice = { _: String, option: SaleMultiPriceOption? -> 
        Unit
    }

val noOpUpdateCartLineQuantity = { _: String, _: String -> 
        Unit
    }

val noOpUpdateCartLineSellPrice = { _: String, _: String -> 
        Unit
    }

val noOpIncrementCartLine = { it: String -> 
        Unit
    }

val noOpDecrementCartLine = { it: String -> 
        Unit
    }

val noOpRemoveCartLine = { it: String -> 
        Unit
    }

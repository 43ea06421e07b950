/*
 * Draws the sales screen's top and bottom bars. Neither bar holds the sale's data; both turn flags
 * and callbacks from the caller into buttons, labels and colors. The top bar reads `compactMode`
 * to choose its layout. In compact mode it shows a sync icon plus an overflow menu. Otherwise it
 * shows a row of labelled text buttons. The bottom bar uses the same flag to pick padding and
 * short or long labels, and relies on `printerStatusColor` to tint the printer toggle icon.
 */
package id.ixvarel.cashtermax.sales

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PowerSettingsNew
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import dalrinex.composeapp.generated.resources.Res
import dalrinex.composeapp.generated.resources.common_cancel
import dalrinex.composeapp.generated.resources.common_checking
import dalrinex.composeapp.generated.resources.common_loading
import dalrinex.composeapp.generated.resources.common_sign_out
import dalrinex.composeapp.generated.resources.menu_cashier
import dalrinex.composeapp.generated.resources.menu_display_settings
import dalrinex.composeapp.generated.resources.menu_help
import dalrinex.composeapp.generated.resources.menu_item_management
import dalrinex.composeapp.generated.resources.menu_more
import dalrinex.composeapp.generated.resources.menu_pin_settings
import dalrinex.composeapp.generated.resources.menu_print_settings
import dalrinex.composeapp.generated.resources.menu_purchase
import dalrinex.composeapp.generated.resources.menu_receipt_identity
import dalrinex.composeapp.generated.resources.menu_refresh
import dalrinex.composeapp.generated.resources.menu_refresh_data
import dalrinex.composeapp.generated.resources.menu_report
import dalrinex.composeapp.generated.resources.menu_transaction_history
import dalrinex.composeapp.generated.resources.sales_bottom_connect
import dalrinex.composeapp.generated.resources.sales_bottom_connect_short
import dalrinex.composeapp.generated.resources.sales_bottom_disconnect
import dalrinex.composeapp.generated.resources.sales_bottom_disconnect_short
import dalrinex.composeapp.generated.resources.sales_bottom_preparing
import dalrinex.composeapp.generated.resources.sales_bottom_preparing_short
import dalrinex.composeapp.generated.resources.sales_bottom_print
import dalrinex.composeapp.generated.resources.sales_bottom_print_content_description
import dalrinex.composeapp.generated.resources.sales_bottom_printer_connection
import dalrinex.composeapp.generated.resources.sales_bottom_printer_processing
import dalrinex.composeapp.generated.resources.sales_bottom_printer_processing_short
import dalrinex.composeapp.generated.resources.sales_bottom_printing
import dalrinex.composeapp.generated.resources.sales_bottom_printing_short
import dalrinex.composeapp.generated.resources.sales_bottom_process
import dalrinex.composeapp.generated.resources.sales_bottom_processing

import id.ixvarel.cashtermax.sales.receipt.ReceiptPrinterConnectionState
import id.ixvarel.cashtermax.sales.receipt.ReceiptPrinterConnectionStatus

import org.jetbrains.compose.resources.stringResource

/**
 * Top app bar with sync and navigation actions. Every action is forwarded unchanged to the
 * matching callback, so the caller decides what each one opens. The only state kept here is
 * whether the overflow menu is open, and that state matters only in compact mode. The title slot
 * is left empty, so the bar shows nothing but its actions.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun SalesTopBar(
    compactMode: Boolean,
    isSyncing: Boolean,
    onSyncItems: () -> Unit,
    onOpenItemManagement: () -> Unit,
    onOpenPurchase: () -> Unit,
    onOpenTransactionHistory: () -> Unit,
    onOpenReport: () -> Unit,
    onOpenPinSettings: () -> Unit,
    onOpenCashierManagement: () -> Unit,
    onOpenHelp: () -> Unit,
    onOpenReceiptIdentity: () -> Unit,
    onOpenDesktopSettings: () -> Unit,
    onOpenPrintSettings: () -> Unit,
    onSignOut: () -> Unit
) {
    // Reused for the wide layout's text buttons and for the bar's title and action icon colors.
    // This keeps every action readable on the `primary` container color.
    val topBarTextColor = MaterialTheme.colorScheme.onPrimary
    // All labels are looked up once, before either layout is built. `stringResource` is
    // composable, so hoisting the lookups lets both branches and the menu item lambdas share one
    // set of strings.
    val refreshDataText = stringResource(Res.string.menu_refresh_data)
    val moreMenuText = stringResource(Res.string.menu_more)
    val itemManagementText = stringResource(Res.string.menu_item_management)
    val purchaseText = stringResource(Res.string.menu_purchase)
    val transactionHistoryText = stringResource(Res.string.menu_transaction_history)
    val reportText = stringResource(Res.string.menu_report)
    val printSettingsText = stringResource(Res.string.menu_print_settings)
    val receiptIdentityText = stringResource(Res.string.menu_receipt_identity)
    val cashierText = stringResource(Res.string.menu_cashier)
    val displaySettingsText = stringResource(Res.string.menu_display_settings)
    val pinSettingsText = stringResource(Res.string.menu_pin_settings)
    val helpText = stringResource(Res.string.menu_help)
    val signOutText = stringResource(Res.string.common_sign_out)
    val loadingText = stringResource(Res.string.common_loading)
    val refreshText = stringResource(Res.string.menu_refresh)
    // Kept across recompositions by `remember`. It is set to true by the overflow button and back
    // to false on dismiss or on any item click.
    var menuExpanded by remember { mutableStateOf(false) }
    TopAppBar(
        title = {},
        actions = {
            if (compactMode) {
                // Disabled while `isSyncing` is true, so a second sync cannot be started until the
                // caller clears the flag.
                IconButton(onClick = onSyncItems, enabled = !isSyncing) {
                    Icon(Icons.Default.Sync, contentDescription = refreshDataText)
                }
                IconButton(onClick = { menuExpanded = true }) {
                    Icon(Icons.Default.MoreVert, contentDescription = moreMenuText)
                }
                // Each item below closes the menu before calling its callback. If an item only
                // called the callback, the menu would stay expanded over whatever the callback
                // opens.
                DropdownMenu(expanded = menuExpanded, onDismissRequest = { menuExpanded = false }) {
                    // The compact menu order differs from the wide button row. For example, print
                    // settings comes fifth here but is second to last in the wide row. Reordering
                    // one layout does not change the other.
                    DropdownMenuItem(
                        text = { Text(itemManagementText) },
                        onClick = {
                            menuExpanded = false
                            onOpenItemManagement()
                        }
                    )
                    DropdownMenuItem(
                        text = { Text(purchaseText) },
                        onClick = {
                            menuExpanded = false
                            onOpenPurchase()
                        }
                    )
                    DropdownMenuItem(
                        text = { Text(transactionHistoryText) },
                        onClick = {
                            menuExpanded = false
                            onOpenTransactionHistory()
                        }
                    )
                    DropdownMenuItem(
                        text = { Text(reportText) },
                        onClick = {
                            menuExpanded = false
                            onOpenReport()
                        }
                    )
                    DropdownMenuItem(
                        text = { Text(printSettingsText) },
                        onClick = {
                            menuExpanded = false
                            onOpenPrintSettings()
                        }
                    )
                    DropdownMenuItem(
                        text = { Text(receiptIdentityText) },
                        onClick = {
                            menuExpanded = false
                            onOpenReceiptIdentity()
                        }
                    )
                    DropdownMenuItem(
                        text = { Text(cashierText) },
                        onClick = {
                            menuExpanded = false
                            onOpenCashierManagement()
                        }
                    )
                    DropdownMenuItem(
                        text = { Text(displaySettingsText) },
                        onClick = {
                            menuExpanded = false
                            onOpenDesktopSettings()
                        }
                    )
                    DropdownMenuItem(
                        text = { Text(pinSettingsText) },
                        onClick = {
                            menuExpanded = false
                            onOpenPinSettings()
                        }
                    )
                    DropdownMenuItem(
                        text = { Text(helpText) },
                        onClick = {
                            menuExpanded = false
                            onOpenHelp()
                        }
                    )
                    // Sign out is the last entry in both layouts.
                    DropdownMenuItem(
                        text = { Text(signOutText) },
                        onClick = {
                            menuExpanded = false
                            onSignOut()
                        }
                    )
                }
            } else {
                // In the wide layout the sync action is a text button. It gets the same
                // `!isSyncing` guard as the icon, and its disabled content is drawn at 70% alpha
                // of the top bar color, so it looks dimmed while a sync runs.
                TextButton(
                    onClick = onSyncItems,
                    enabled = !isSyncing,
                    colors = ButtonDefaults.textButtonColors(
                        contentColor = topBarTextColor,
                        disabledContentColor = topBarTextColor.copy(alpha = 0.7f)
                    )
                ) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(Icons.Default.Sync, contentDescription = refreshDataText)
                        // The label alone reflects progress: the loading text while syncing,
                        // otherwise the refresh text. The icon stays the same in both states.
                        Text(if (isSyncing) loadingText else refreshText)
                    }
                }
                // Unlike sync, the navigation buttons pass no `enabled` flag, so they stay
                // clickable whatever `isSyncing` is.
                TextButton(
                    onClick = onOpenItemManagement,
                    colors = ButtonDefaults.textButtonColors(
                        contentColor = topBarTextColor,
                        disabledContentColor = topBarTextColor.copy(alpha = 0.7f)
                    )
                ) { Text(itemManagementText) }
                TextButton(
                    onClick = onOpenPurchase,
                    colors = ButtonDefaults.textButtonColors(
                        contentColor = topBarTextColor,
                        disabledContentColor = topBarTextColor.copy(alpha = 0.7f)
                    )
                ) { Text(purchaseText) }
                TextButton(
                    onClick = onOpenTransactionHistory,
                    colors = ButtonDefaults.textButtonColors(
                        contentColor = topBarTextColor,
                        disabledContentColor = topBarTextColor.copy(alpha = 0.7f)
                    )
                ) { Text(transactionHistoryText) }
                TextButton(
                    onClick = onOpenReport,
                    colors = ButtonDefaults.textButtonColors(
                        contentColor = topBarTextColor,
                        disabledContentColor = topBarTextColor.copy(alpha = 0.7f)
                    )
                ) { Text(reportText) }
                TextButton(
                    onClick = onOpenPinSettings,
                    colors = ButtonDefaults.textButtonColors(
                        contentColor = topBarTextColor,
                        disabledContentColor = topBarTextColor.copy(alpha = 0.7f)
                    )
                ) { Text(pinSettingsText) }
                TextButton(
                    onClick = onOpenCashierManagement,
                    colors = ButtonDefaults.textButtonColors(
                        contentColor = topBarTextColor,
                        disabledContentColor = topBarTextColor.copy(alpha = 0.7f)
                    )
                ) { Text(cashierText) }
                TextButton(
                    onClick = onOpenHelp,
                    colors = ButtonDefaults.textButtonColors(
                        contentColor = topBarTextColor,
                        disabledContentColor = topBarTextColor.copy(alpha = 0.7f)
                    )
                ) { Text(helpText) }
                TextButton(
                    onClick = onOpenReceiptIdentity,
                    colors = ButtonDefaults.textButtonColors(
                        contentColor = topBarTextColor,
                        disabledContentColor = topBarTextColor.copy(alpha = 0.7f)
                    )
                ) { Text(receiptIdentityText) }
                TextButton(
                    onClick = onOpenDesktopSettings,
                    colors = ButtonDefaults.textButtonColors(
                        contentColor = topBarTextColor,
                        disabledContentColor = topBarTextColor.copy(alpha = 0.7f)
                    )
                ) { Text(displaySettingsText) }
                // Print settings is the only wide navigation button that pairs an icon with its
                // label. The same string serves as the icon's content description.
                TextButton(
                    onClick = onOpenPrintSettings,
                    colors = ButtonDefaults.textButtonColors(
                        contentColor = topBarTextColor,
                        disabledContentColor = topBarTextColor.copy(alpha = 0.7f)
                    )
                ) {
                    // Spacing and alignment match the sync button's row, so both icon-and-text
                    // buttons line up the same way.
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(Icons.Default.Settings, contentDescription = printSettingsText)
                        Text(printSettingsText)
                    }
                }
                TextButton(
                    onClick = onSignOut,
                    colors = ButtonDefaults.textButtonColors(
                        contentColor = topBarTextColor,
                        disabledContentColor = topBarTextColor.copy(alpha = 0.7f)
                    )
                ) { Text(signOutText) }
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = MaterialTheme.colorScheme.primary,
            titleContentColor = topBarTextColor,
            actionIconContentColor = topBarTextColor
        )
    )
}

/**
 * Bottom action row for the current sale: an optional printer connection toggle, receipt preview
 * or print, cancel, and process. Whether each button is enabled comes only from the `can*` flags.
 * The `is*` flags only change labels and the printer tint, so the caller must keep both sets
 * consistent. For example, it should clear `canProcess` while `isSubmitting` is true.
 */
@Composable
internal fun SalesBottomBar(
    compactMode: Boolean,
    isSubmitting: Boolean,
    printerConnectionStatus: ReceiptPrinterConnectionStatus,
    isTogglingPrinterConnection: Boolean,
    isPreparingReceiptPreview: Boolean,
    isPrintingReceipt: Boolean,
    canTogglePrinterConnection: Boolean,
    canCancel: Boolean,
    canPrint: Boolean,
    canProcess: Boolean,
    isCheckingProcessEntitlement: Boolean,
    onTogglePrinterConnection: () -> Unit,
    onOpenReceiptPreview: () -> Unit,
    onCancelSale: () -> Unit,
    onProcessSale: () -> Unit
) {
    // Compact mode tightens the layout. It uses 12 by 10 dp of padding and 8 dp gaps between
    // buttons, against 20 by 14 dp and 12 dp otherwise.
    val bottomBarHorizontalPadding = if (compactMode) 12.dp else 20.dp
    val bottomBarVerticalPadding = if (compactMode) 10.dp else 14.dp
    val bottomBarSpacing = if (compactMode) 8.dp else 12.dp
    // As in the top bar, each label is resolved up front. Long and short variants are both loaded
    // so `compactMode` can pick between them without further lookups.
    val printerConnectionText = stringResource(Res.string.sales_bottom_printer_connection)
    val processingPrinterShortText = stringResource(Res.string.sales_bottom_printer_processing_short)
    val processingPrinterText = stringResource(Res.string.sales_bottom_printer_processing)
    val disconnectShortText = stringResource(Res.string.sales_bottom_disconnect_short)
    val disconnectText = stringResource(Res.string.sales_bottom_disconnect)
    val connectShortText = stringResource(Res.string.sales_bottom_connect_short)
    val connectText = stringResource(Res.string.sales_bottom_connect)
    val printPreviewText = stringResource(Res.string.sales_bottom_print_content_description)
    val printingShortText = stringResource(Res.string.sales_bottom_printing_short)
    val printingText = stringResource(Res.string.sales_bottom_printing)
    val preparingShortText = stringResource(Res.string.sales_bottom_preparing_short)
    val preparingText = stringResource(Res.string.sales_bottom_preparing)
    val printText = stringResource(Res.string.sales_bottom_print)
    val cancelText = stringResource(Res.string.common_cancel)
    val processingText = stringResource(Res.string.sales_bottom_processing)
    val checkingText = stringResource(Res.string.common_checking)
    val processText = stringResource(Res.string.sales_bottom_process)
    // The 10 dp shadow elevation separates the bar from the content scrolling above it.
    Surface(shadowElevation = 10.dp) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = bottomBarHorizontalPadding, vertical = bottomBarVerticalPadding),
            horizontalArrangement = Arrangement.spacedBy(bottomBarSpacing),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The connection toggle appears only when the printer status says a manual connection
            // is required. When that flag is false, preview is the first button in the row.
            if (printerConnectionStatus.requiresManualConnection) {
                OutlinedButton(
                    onClick = onTogglePrinterConnection,
                    enabled = canTogglePrinterConnection
                ) {
                    // The tint comes from `printerStatusColor`, which follows the same precedence
                    // as the label below: toggling first, then connected, then anything else.
                    Icon(
                        imageVector = Icons.Default.PowerSettingsNew,
                        contentDescription = printerConnectionText,
                        tint = printerStatusColor(
                            printerConnectionStatus = printerConnectionStatus,
                            isTogglingPrinterConnection = isTogglingPrinterConnection
                        )
                    )
                    Text(
                        text = when {
                            isTogglingPrinterConnection && compactMode -> processingPrinterShortText
                            isTogglingPrinterConnection -> processingPrinterText
                            // While connected the button offers to disconnect, so the label names
                            // the action the click will take rather than the current state.
                            printerConnectionStatus.state == ReceiptPrinterConnectionState.CONNECTED -> {
                                if (compactMode) {
                                    disconnectShortText
                                } else {
                                    disconnectText
                                }
                            }
                            compactMode -> connectShortText
                            else -> connectText
                        },
                        modifier = Modifier.padding(start = 8.dp)
                    )
                }
            }

            // Opens the receipt preview, gated only by `canPrint`. The print icon always uses the
            // primary color, unlike the printer toggle whose tint tracks the connection.
            OutlinedButton(onClick = onOpenReceiptPreview, enabled = canPrint) {
                Icon(
                    imageVector = Icons.Default.Print,
                    contentDescription = printPreviewText,
                    tint = MaterialTheme.colorScheme.primary
                )
                Text(
                    text = when {
                        isPrintingReceipt && compactMode -> printingShortText
                        isPrintingReceipt -> printingText
                        isPreparingReceiptPreview && compactMode -> preparingShortText
                        isPreparingReceiptPreview -> preparingText
                        else -> printText
                    },
                    modifier = Modifier.padding(start = 8.dp)
                )
            }
            // Cancel and process each take `weight(1f)`, so they split the width left after the
            // printer and preview buttons equally. Those two keep only their content width.
            OutlinedButton(onClick = onCancelSale, modifier = Modifier.weight(1f), enabled = canCancel) {
                Text(cancelText)
            }
            // Process is the only filled button in the bar, which makes it the most prominent
            // action.
            Button(onClick = onProcessSale, modifier = Modifier.weight(1f), enabled = canProcess) {
                Text(
                    when {
                        isSubmitting -> processingText
                        isCheckingProcessEntitlement -> checkingText
                        else -> processText
                    }
                )
            }
        }
    }
}

/**
 * Picks the printer toggle icon tint from theme colors. It is composable only because it reads
 * `MaterialTheme.colorScheme`, so it can be called only during composition.
 */
@Composable
private fun printerStatusColor(
    printerConnectionStatus: ReceiptPrinterConnectionStatus,
    isTogglingPrinterConnection: Boolean
): Color {
    // While a toggle runs, the tint is `secondary`, whatever the state. Otherwise `CONNECTED` maps
    // to `primary`, and every other state maps to `error`.
    return when {
        isTogglingPrinterConnection -> MaterialTheme.colorScheme.secondary
        printerConnectionStatus.state == ReceiptPrinterConnectionState.CONNECTED -> MaterialTheme.colorScheme.primary
        else -> MaterialTheme.colorScheme.error
    }
}

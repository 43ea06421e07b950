package id.ixvarel.cashtermax.sales

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import dalrinex.composeapp.generated.resources.Res
import dalrinex.composeapp.generated.resources.common_cancel
import dalrinex.composeapp.generated.resources.desktop_access_active
import dalrinex.composeapp.generated.resources.desktop_access_expired_at_unix
import dalrinex.composeapp.generated.resources.desktop_access_offline
import dalrinex.composeapp.generated.resources.desktop_access_process_blocked_message
import dalrinex.composeapp.generated.resources.desktop_access_process_blocked_retry
import dalrinex.composeapp.generated.resources.desktop_access_process_blocked_title
import dalrinex.composeapp.generated.resources.sales_compact_cart_tab
import dalrinex.composeapp.generated.resources.sales_compact_summary_tab

import id.ixvarel.cashtermax.auth.DesktopEntitlementSnapshot
import id.ixvarel.cashtermax.auth.canOpenWorkspace
import id.ixvarel.cashtermax.theme.IxvarelTheme

import org.jetbrains.compose.resources.stringResource

// This file holds part of the sales screen's top-level composables: the compact
// cart/summary tabs, their tab button, the desktop access-blocked dialog, and a preview.
@Preview
@Composable
private fun SalesScreenPreview() {
    IxvarelTheme {
        // The preview renders the sample sales state with no-op callbacks.
        ComposableSingletonsSalesScreenKt.SalesScreenPreviewContent()
    }
}

@Composable
internal fun CompactSalesContentTabs(
    selectedTab: SalesCompactContentTab,
    cartLineCount: Int,
    onSelectTab: (SalesCompactContentTab) -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // cartLineCount fills the cart label's format argument. The summary label takes none.
        CompactSalesContentTabButton(
            selected = selectedTab == SalesCompactContentTab.CART,
            text = stringResource(Res.string.sales_compact_cart_tab, cartLineCount),
            onClick = { onSelectTab(SalesCompactContentTab.CART) },
        )
        CompactSalesContentTabButton(
            selected = selectedTab == SalesCompactContentTab.SUMMARY,
            text = stringResource(Res.string.sales_compact_summary_tab),
            onClick = { onSelectTab(SalesCompactContentTab.SUMMARY) },
        )
    }
}

/**
 * This is a RowScope extension because weight(1f) exists only inside a Row. Both tabs take equal
 * weight, so they split the width evenly.
 */
@Composable
private fun RowScope.CompactSalesContentTabButton(
    selected: Boolean,
    text: String,
    onClick: () -> Unit,
) {
    // The selected tab is drawn as a filled Button and the other as outlined. Both keep the same
    // click handler, so tapping the selected tab selects it again.
    if (selected) {
        Button(
            onClick = onClick,
            modifier = Modifier.weight(1f),
        ) { Text(text) }
    } else {
        OutlinedButton(
            onClick = onClick,
            modifier = Modifier.weight(1f),
        ) { Text(text) }
    }
}

@Composable
fun DesktopAccessProcessBlockedDialog(
    entitlement: DesktopEntitlementSnapshot,
    isCheckingEntitlement: Boolean,
    onDismissRequest: () -> Unit,
    onRetry: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismissRequest,
        title = { Text(stringResource(Res.string.desktop_access_process_blocked_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(stringResource(Res.string.desktop_access_process_blocked_message))
                if (entitlement.canOpenWorkspace) {
                    // A null, empty or whitespace-only message falls back to the localized
                    // "active" text.
                    Text(entitlement.message?.takeIf { it.isNotBlank() } ?: stringResource(Res.string.desktop_access_active))
                    // The expiry line appears only for an authorized entitlement with an active period.
                    // The period value is passed as the format argument.
                    entitlement.activePeriodUtc?.let { expiredAt ->
                        Text(stringResource(Res.string.desktop_access_expired_at_unix, expiredAt))
                    }
                } else {
                    // An unauthorized entitlement uses the "offline" text as its fallback, with
                    // the same blank-message rule.
                    Text(entitlement.message?.takeIf { it.isNotBlank() } ?: stringResource(Res.string.desktop_access_offline))
                }
            }
        },
        confirmButton = {
            Button(
                onClick = onRetry,
                enabled = !isCheckingEntitlement,
            ) {
                // While a check runs, the spinner replaces the label and both buttons are
                // disabled, so retry cannot start a second check. Back or an outside tap still
                // reaches onDismissRequest, because the dialog's own dismiss is not gated.
                if (isCheckingEntitlement) {
                    CircularProgressIndicator(
                        modifier = Modifier.padding(horizontal = 4.dp),
                        strokeWidth = 2.dp,
                    )
                } else {
                    Text(stringResource(Res.string.desktop_access_process_blocked_retry))
                }
            }
        },
        dismissButton = {
            TextButton(
                onClick = onDismissRequest,
                enabled = !isCheckingEntitlement,
            ) { Text(stringResource(Res.string.common_cancel)) }
        },
    )
}

package id.ixvarel.cashtermax.sales

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import dalrinex.composeapp.generated.resources.Res
import dalrinex.composeapp.generated.resources.access_blocked_purchase_info
import dalrinex.composeapp.generated.resources.common_checking
import dalrinex.composeapp.generated.resources.common_try_again
import id.ixvarel.cashtermax.auth.DesktopEntitlementSnapshot
import org.jetbrains.compose.resources.stringResource

@Composable
private fun RowScope.CompactSalesContentTabFilledLabel(text: String) {
    Text(
        text,
    )
}

@Composable
private fun RowScope.CompactSalesContentTabOutlinedLabel(text: String) {
    Text(
        text,
    )
}

@Composable
private fun DesktopAccessProcessBlockedDetails(entitlement: DesktopEntitlementSnapshot) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Falls back to the generic purchase info when the entitlement carries no message.
        Text(text = entitlement.message ?: stringResource(Res.string.access_blocked_purchase_info))
        // Always shown, even when the line above already fell back to this same text.
        Text(
            text = stringResource(Res.string.access_blocked_purchase_info),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

@Composable
private fun DesktopAccessProcessBlockedDismissButton(
    onDismissRequest: () -> Unit,
    isCheckingEntitlement: Boolean,
) {
    // Disabled during the entitlement check, so the dialog can't be dismissed while a result is
    // still pending.
    TextButton(
        onClick = onDismissRequest,
        enabled = !isCheckingEntitlement,
    ) {
        Text("Proses Sekarang")
    }
}

@Composable
private fun DesktopAccessProcessBlockedRetryButton(
    onRetry: () -> Unit,
    isCheckingEntitlement: Boolean,
) {
    // Disabled while the entitlement check runs, so a second retry can't start before the first
    // finishes.
    TextButton(
        onClick = onRetry,
        enabled = !isCheckingEntitlement,
    ) {
        DesktopAccessProcessBlockedRetryLabel(isCheckingEntitlement)
    }
}

@Composable
private fun RowScope.DesktopAccessProcessBlockedRetryLabel(isCheckingEntitlement: Boolean) {
    Text(
        text = if (isCheckingEntitlement) {
            stringResource(Res.string.common_checking)
        } else {
            stringResource(Res.string.common_try_again)
        },
    )
}

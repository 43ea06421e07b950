/*
 * Renders the blocked-access card from a UserSession and a DesktopEntitlementSnapshot. Every
 * button press goes back to the caller through the three lambdas, and the screen keeps no state of
 * its own.
 */
package id.ixvarel.cashtermax

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import dalrinex.composeapp.generated.resources.Res
import dalrinex.composeapp.generated.resources.access_blocked_purchase_info
import dalrinex.composeapp.generated.resources.access_blocked_title
import dalrinex.composeapp.generated.resources.common_sign_out
import dalrinex.composeapp.generated.resources.common_try_again
import id.ixvarel.cashtermax.auth.DesktopEntitlementSnapshot
import id.ixvarel.cashtermax.auth.UserSession
import id.ixvarel.cashtermax.update.DesktopAppUpdateState
import org.jetbrains.compose.resources.stringResource

/**
 * Shown when the active-period check refuses: the refusal's message, where to buy, retry, sign
 * out and the support contact.
 */
@Composable
fun AccessBlockedScreen(
    session: UserSession,
    entitlement: DesktopEntitlementSnapshot,
    desktopAppUpdateState: DesktopAppUpdateState,
    onRetry: () -> Unit,
    onSignOut: () -> Unit,
    onDownloadUpdate: () -> Unit
) {
    CenteredCardScreen {
        Text(
            text = stringResource(Res.string.access_blocked_title),
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.SemiBold
        )
        // Name and email come straight from the session. If either is empty, the parentheses are
        // still shown.
        Text(
            text = "${session.displayName} (${session.email})",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        // A null message leaves out the error line entirely. A non-null one is shown centered in
        // the theme's error color.
        entitlement.message?.let { message ->
            Text(text = message, color = MaterialTheme.colorScheme.error, textAlign = TextAlign.Center)
        }
        Text(
            text = stringResource(Res.string.access_blocked_purchase_info),
            style = MaterialTheme.typography.bodySmall,
            textAlign = TextAlign.Center
        )
        // Retry is the filled button and sign out the outlined one, with 12 dp between them.
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            Button(onClick = onRetry) {
                Text(text = stringResource(Res.string.common_try_again))
            }
            OutlinedButton(onClick = onSignOut) {
                Text(text = stringResource(Res.string.common_sign_out))
            }
        }
        // The notice gets the caller's own onDownloadUpdate, so a download starts wherever the
        // caller sends it.
        DesktopUpdateNotice(state = desktopAppUpdateState, onDownloadUpdate = onDownloadUpdate)
        SupportContact()
    }
}

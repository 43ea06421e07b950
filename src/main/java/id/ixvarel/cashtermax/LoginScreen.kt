/*
 * Draws the signed-out screen and the pieces it shares with other screens: a scrollable,
 * width-capped card that centers any content, the desktop update notice and the support contact.
 * LoginScreen only reads the LoginUiState and DesktopAppUpdateState it is handed and reports
 * clicks through onSignIn and onDownloadUpdate, so every state change happens in the caller and
 * the screen simply redraws from the new values. The card, notice and contact are internal, so
 * other screens in the module can stack them in the same layout.
 */
package id.ixvarel.cashtermax

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import dalrinex.composeapp.generated.resources.Res
import dalrinex.composeapp.generated.resources.cashtermax_login_logo
import id.ixvarel.cashtermax.app.LoginUiState
import id.ixvarel.cashtermax.support.SUPPORT_WHATSAPP_LABEL
import id.ixvarel.cashtermax.support.buildSupportWhatsAppUrl
import id.ixvarel.cashtermax.update.DesktopAppUpdateState
import org.jetbrains.compose.resources.painterResource

/**
 * The signed-out screen: logo, Google sign-in, the error (or the URL to open by hand), the update
 * notice and the support contact.
 */
@Composable
fun LoginScreen(
    login: LoginUiState,
    desktopAppUpdateState: DesktopAppUpdateState,
    onSignIn: () -> Unit,
    onDownloadUpdate: () -> Unit
) {
    CenteredCardScreen {
        Image(
            painter = painterResource(Res.drawable.cashtermax_login_logo),
            contentDescription = "Logo Ixvarel Max",
            modifier = Modifier.size(96.dp)
        )
        Text(
            text = "Ixvarel Max Windows",
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.SemiBold
        )
        Text(
            text = "Masuk dengan akun Google untuk membuka data toko Anda.",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        // Disabled while a sign-in is running, so a second click cannot start another one; the
        // label switches to a waiting text from the same flag, so button state and wording never
        // disagree.
        Button(enabled = !login.isSubmitting, onClick = onSignIn) {
            Text(text = if (login.isSubmitting) "Menunggu login Google..." else "Masuk dengan Google")
        }
        // Selectable, so a sign-in URL shown here can be copied into a browser by hand.
        login.errorMessage?.let { message ->
            SelectionContainer {
                Text(text = message, color = MaterialTheme.colorScheme.error, textAlign = TextAlign.Center)
            }
        }
        DesktopUpdateNotice(state = desktopAppUpdateState, onDownloadUpdate = onDownloadUpdate)
        SupportContact()
    }
}

/**
 * Shared card layout: whatever content emits is stacked in one centered column with 12 dp gaps,
 * inside a card never wider than 520 dp however wide the window is.
 */
@Composable
internal fun CenteredCardScreen(content: @Composable () -> Unit) {
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        // verticalScroll comes before padding, so the 24 dp padding scrolls with the card and a
        // window shorter than the card can still reach every part of it.
        Box(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
            contentAlignment = Alignment.Center
        ) {
            Card(
                modifier = Modifier.widthIn(max = 520.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
            ) {
                Column(
                    modifier = Modifier.padding(24.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    content()
                }
            }
        }
    }
}

/**
 * Shows update available or required, the release notes and the download link; the check's
 * error (or the link to open by hand) is shown too.
 */
@Composable
internal fun DesktopUpdateNotice(
    state: DesktopAppUpdateState,
    onDownloadUpdate: () -> Unit
) {
    val summary = state.summaryMessage
    if (summary != null) {
        Text(
            text = summary,
            color = if (state.isRequired) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center
        )
    }
    // Release notes and the download button appear only when there is an update to take; a summary
    // can still show above without them.
    if (state.isUpdateAvailable || state.isRequired) {
        state.releaseNotes?.let { notes ->
            Text(text = notes, style = MaterialTheme.typography.bodySmall)
        }
        // With no download URL the button is left out, so onDownloadUpdate is offered only when a
        // URL exists.
        if (state.downloadUrl != null) {
            OutlinedButton(onClick = onDownloadUpdate) {
                Text(text = "Unduh Update")
            }
        }
    }
    // An error text equal to the summary is skipped so the same words never appear twice; compared
    // against the local summary read once above.
    state.errorMessage?.takeIf { it != summary }?.let { message ->
        SelectionContainer {
            Text(text = message, style = MaterialTheme.typography.bodySmall, textAlign = TextAlign.Center)
        }
    }
}

@Composable
internal fun SupportContact() {
    // Read during composition because LocalUriHandler is a composition local; the click lambda
    // below then uses this captured handler.
    val uriHandler = LocalUriHandler.current
    Text(
        text = SUPPORT_WHATSAPP_LABEL,
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant
    )
    // Without a browser the link cannot open; the number stays readable above.
    TextButton(onClick = { runCatching { uriHandler.openUri(buildSupportWhatsAppUrl()) } }) {
        Text(text = "Hubungi via WhatsApp")
    }
}

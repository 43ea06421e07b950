package id.ixvarel.cashtermax.device

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import id.ixvarel.cashtermax.localization.AppLanguagePreference

/**
 * Every switch and choice takes effect at once through its callback; the dialog keeps no draft.
 */
@Composable
fun DesktopSettingsDialog(
    preferences: DesktopUiPreferences,
    languagePreference: AppLanguagePreference,
    windowSummary: DesktopWindowSummary,
    lastSystemPrinterName: String?,
    onDismiss: () -> Unit,
    onSavePreferences: (DesktopUiPreferences) -> Unit,
    onSelectLanguage: (AppLanguagePreference) -> Unit,
    onResetWindowLayout: () -> Unit,
    onClearLastSystemPrinter: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) {
                Text(text = "Tutup")
            }
        },
        title = { Text(text = "Pengaturan Tampilan") },
        text = {
            Column(
                modifier = Modifier.widthIn(min = 420.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                DesktopSettingsSwitch("Tata letak ringkas", preferences.compactSalesLayout) {
                    onSavePreferences(preferences.copy(compactSalesLayout = it))
                }
                DesktopSettingsSwitch("Tampilkan kartu ringkasan", preferences.showSalesHeaderCards) {
                    onSavePreferences(preferences.copy(showSalesHeaderCards = it))
                }

                Text(text = "Bahasa", fontWeight = FontWeight.SemiBold)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    AppLanguagePreference.entries.forEach { option ->
                        FilterChip(
                            selected = option == languagePreference,
                            onClick = { onSelectLanguage(option) },
                            label = {
                                Text(
                                    text = when (option) {
                                        AppLanguagePreference.SYSTEM -> "Sistem"
                                        AppLanguagePreference.ENGLISH -> "English"
                                        AppLanguagePreference.INDONESIAN -> "Indonesia"
                                    }
                                )
                            }
                        )
                    }
                }

                Text(text = "Jendela", fontWeight = FontWeight.SemiBold)
                Text(
                    text = "${windowSummary.widthDp} x ${windowSummary.heightDp} dp, ${windowSummary.placementLabel}, " +
                        "${windowSummary.activeWindowCount} jendela",
                    style = MaterialTheme.typography.bodySmall
                )
                OutlinedButton(onClick = onResetWindowLayout) {
                    Text(text = "Atur Ulang Tata Letak Jendela")
                }

                Text(text = "Printer Sistem", fontWeight = FontWeight.SemiBold)
                Text(
                    text = "Printer terakhir: ${lastSystemPrinterName ?: "-"}",
                    style = MaterialTheme.typography.bodySmall
                )
                OutlinedButton(
                    enabled = lastSystemPrinterName != null,
                    onClick = onClearLastSystemPrinter
                ) {
                    Text(text = "Lupakan Printer Terakhir")
                }
            }
        }
    )
}

@Composable
private fun DesktopSettingsSwitch(
    label: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = label, modifier = Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = onCheckedChange)
    }
}

package id.ixvarel.cashtermax.device

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.ui.unit.dp

/**
 * Asks for the menu PIN; the caller checks it on confirm and passes back the validation message.
 */
@Composable
fun DesktopPinUnlockDialog(
    title: String,
    message: String,
    value: String,
    validationMessage: String?,
    onValueChange: (String) -> Unit,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(message)
                OutlinedTextField(
                    value = value,
                    onValueChange = onValueChange,
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("PIN") },
                    singleLine = true,
                    isError = validationMessage != null,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                )
                validationMessage?.let { Text(text = it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = { Button(onClick = onConfirm) { Text("Buka") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Batal") } },
    )
}

/**
 * Edits the PIN (digits only; empty turns the PIN off) and which menus require it.
 */
@Composable
fun DesktopPinSettingsDialog(
    settings: DesktopPinSettings,
    onDismiss: () -> Unit,
    onSave: (DesktopPinSettings) -> Unit,
) {
    var pin by remember(settings) { mutableStateOf(settings.pin) }
    var requireForItemManagement by remember(settings) { mutableStateOf(settings.requirePinForItemManagement) }
    var requireForReports by remember(settings) { mutableStateOf(settings.requirePinForReports) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Pengaturan PIN") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = pin,
                    onValueChange = { given -> pin = given.filter { it.isDigit() } },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("PIN (kosongkan untuk menonaktifkan)") },
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(checked = requireForItemManagement, onCheckedChange = { requireForItemManagement = it })
                    Text("Minta PIN untuk Kelola Barang")
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(checked = requireForReports, onCheckedChange = { requireForReports = it })
                    Text("Minta PIN untuk Laporan")
                }
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    onSave(
                        settings.copy(
                            pin = pin,
                            requirePinForItemManagement = requireForItemManagement,
                            requirePinForReports = requireForReports,
                        )
                    )
                }
            ) { Text("Simpan") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Batal") } },
    )
}

/*
 * Shows a native AWT load dialog on the Swing thread so the user can choose a receipt logo,
 * filtering names by image extension, and returns the chosen file's absolute path. It returns null
 * when the user cancels.
 */
package id.ixvarel.cashtermax.sales.receipt

import java.awt.FileDialog
import java.io.FilenameFilter
import java.awt.Frame
import java.nio.file.Path
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.swing.Swing
import kotlinx.coroutines.withContext

suspend fun pickReceiptLogoFile(): String? = withContext(Dispatchers.Swing) {
    // A hidden Frame owns the dialog, and the finally block disposes it on every path out,
    // including the early null returns.
    val owner = Frame()
    try {
        val dialog = FileDialog(owner, "Pilih Logo Struk", FileDialog.LOAD).apply {
            filenameFilter = FilenameFilter { _, name ->
                val lower = name.lowercase(Locale.ROOT)
                // Names are lowercased first, so "LOGO.PNG" matches as well as "logo.png".
                lower.endsWith(".png") ||
                    lower.endsWith(".jpg") ||
                    lower.endsWith(".jpeg") ||
                    lower.endsWith(".bmp") ||
                    lower.endsWith(".gif")
            }
            // Making the LOAD dialog visible blocks until it closes, so directory and file are
            // read only after the user answers.
            isVisible = true
        }
        // If the user cancels, directory or file stays null, and the function returns null instead
        // of a path.
        val directory = dialog.directory ?: return@withContext null
        val file = dialog.file ?: return@withContext null
        Path.of(directory, file).toAbsolutePath().toString()
    } finally {
        owner.dispose()
    }
}

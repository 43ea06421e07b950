/*
 * Runs the receipt logo file picker and, when a file is chosen, records its path as the selected
 * logo source in the two shared state holders passed in.
 */
package id.ixvarel.cashtermax.sales

import androidx.compose.runtime.MutableState
import id.ixvarel.cashtermax.sales.receipt.pickReceiptLogoFile

internal class ChooseReceiptLogo(
        private val selectedLogoSourcePath: MutableState<String>,
        private val removeStoredLogoRequested: MutableState<Boolean>
) {
    suspend operator fun invoke() {
        // When the picker returns null, neither the selected path nor the pending removal flag
        // changes.
        pickReceiptLogoFile()?.let {
            selectedLogoSourcePath.value = it
            // A newly picked logo cancels a pending removal of the stored one.
            removeStoredLogoRequested.value = false
        }
    }
}

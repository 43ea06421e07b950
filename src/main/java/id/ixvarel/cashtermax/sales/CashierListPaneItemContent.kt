/*
 * Renders one cashier row of a lazy list as a full-width rounded card that shows the cashier's
 * name, and tapping it passes that cashier to onSelectCashier. It looks the row up by index in
 * items, so items must be the same list the lazy scope was built from.
 */
package id.ixvarel.cashtermax.sales

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

class CashierListPaneItemContent(
    private val items: List<Any?>,
    private val selectedCashierUid: String?,
    private val onSelectCashier: (SaleCashier) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        with(scope) {
            // The item at this index must be a SaleCashier; any other value, including null, makes
            // the cast throw.
            val cashier = items[index] as SaleCashier
            val isSelected = cashier.uid == selectedCashierUid
            // Selected cashier is highlighted with the primary container color
            val colors = CardDefaults.cardColors(
                containerColor = if (isSelected) {
                    MaterialTheme.colorScheme.primaryContainer
                } else {
                    MaterialTheme.colorScheme.surfaceContainerLowest
                },
            )
            // Keyed on both the callback and the cashier, so the click lambda is rebuilt only when
            // either changes, not on every recomposition.
            val onClick = remember(onSelectCashier, cashier) { { onSelectCashier(cashier) } }
            // Clip comes before clickable, so the click ripple stays inside the 18 dp rounded
            // corners.
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(18.dp))
                    .clickable(onClick = onClick),
                colors = colors,
            ) {
                Text(
                    text = cashier.name,
                    modifier = Modifier.padding(16.dp),
                )
            }
        }
    }
}

/*
 * Draws the body of one cashier card: the cashier's name and whether a PIN is set, an active or
 * inactive status pill on the right, then last login and logout rows. The class holds a single
 * SaleCashier and only reads its fields, so the card shows whatever that object carries when it
 * recomposes. The content is an operator extension on ColumnScope, so it must be invoked from
 * inside a column's content with this instance in scope.
 */
package id.ixvarel.cashtermax.sales

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class CashierCardContent(
    private val cashier: SaleCashier
) {
    @Composable
    operator fun ColumnScope.invoke() {
        Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // weight(1f) gives this column all the width left over after the pill is measured,
                // so a long name wraps here instead of pushing the pill off the row.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(2.dp)
                ) {
                    Text(
                        text = cashier.name,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleMedium
                    )
                    // Shows only whether a PIN is set, taken from hasPin.
                    Text(
                        text = if (cashier.hasPin) "Dilindungi PIN" else "Tanpa PIN",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                // Status pill: green tones when active, neutral surface tones otherwise
                CashierStatusPill(
                    if (cashier.isActive) "Aktif" else "Tidak Aktif",
                    if (cashier.isActive) Color(0xFFDBF0E1) else MaterialTheme.colorScheme.surfaceVariant,
                    if (cashier.isActive) Color(0xFF145A32) else MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            // A null timestamp shows the "never" fallback text instead of a blank value, and the
            // logout row below does the same.
            CashierSummaryRow("Terakhir login", cashier.lastLogin ?: "Belum pernah")
            CashierSummaryRow("Terakhir logout", cashier.lastLogout ?: "Belum pernah")
        }
    }
}

/*
 * Lets a Compose DisposableEffect dispose the SalesViewModel when the effect leaves composition.
 */
package id.ixvarel.cashtermax

import androidx.compose.runtime.DisposableEffectResult

import id.ixvarel.cashtermax.sales.SalesViewModel

internal class SalesViewModelDisposeResult(
    private val model: SalesViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        model.dispose()
    }
}

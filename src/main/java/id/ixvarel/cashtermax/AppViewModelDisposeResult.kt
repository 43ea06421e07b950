/*
 * Lets a Compose DisposableEffect dispose the AppViewModel when the effect leaves composition.
 */
package id.ixvarel.cashtermax

import androidx.compose.runtime.DisposableEffectResult

import id.ixvarel.cashtermax.app.AppViewModel

internal class AppViewModelDisposeResult(
    private val model: AppViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        model.dispose()
    }
}

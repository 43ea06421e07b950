/*
 * Wraps AppViewModel.checkDesktopAppUpdate as a callback that takes no arguments, typed () ->
 * Unit.
 */
package id.ixvarel.cashtermax

import id.ixvarel.cashtermax.app.AppViewModel

internal class CheckDesktopAppUpdateAction(
    private val viewModel: AppViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.checkDesktopAppUpdate()
    }
}

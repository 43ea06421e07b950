/*
 * Wraps AppViewModel.openDesktopUpdateDownloadUrl as a () -> Unit callback and adds no logic of
 * its own.
 */
package id.ixvarel.cashtermax

import id.ixvarel.cashtermax.app.AppViewModel

internal class OpenDesktopUpdateDownloadUrlAction(
    private val viewModel: AppViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.openDesktopUpdateDownloadUrl()
    }
}

/*
 * A callable object that forwards each call to the view model's download-URL opener, usable
 * wherever a plain () -> Unit handler is expected.
 */
package id.ixvarel.cashtermax

import id.ixvarel.cashtermax.app.AppViewModel

/**
 * Implements () -> Unit with the same call as OpenDesktopUpdateDownloadUrlAction.
 */
internal class WorkspaceOpenDesktopUpdateDownloadUrlAction(
    private val viewModel: AppViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.openDesktopUpdateDownloadUrl()
    }
}

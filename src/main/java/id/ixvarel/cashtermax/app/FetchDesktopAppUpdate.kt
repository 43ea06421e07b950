/*
 * Asks the desktop app update repository to check for an update and returns the resulting state as
 * is.
 */
package id.ixvarel.cashtermax.app

import id.ixvarel.cashtermax.update.DesktopAppUpdateState

internal suspend fun AppViewModel.fetchDesktopAppUpdate(): DesktopAppUpdateState {
    return desktopAppUpdateRepository.checkForUpdate()
}

package id.ixvarel.cashtermax.report

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.changedToDownIgnoreConsumed

// Observes events in the Initial pass so the click fires before child handlers consume the press.
internal suspend fun AwaitPointerEventScope.awaitPressAndClick(
    onClick: () -> Unit
) {
    // Never returns; it ends only when the enclosing pointer-input coroutine is cancelled. Events
    // are observed, not consumed, so children still receive them. Only the change to down counts,
    // so moves and other events while the pointer stays down do not fire again.
    while (true) {
        val event = awaitPointerEvent(PointerEventPass.Initial)
        if (event.changes.any { it.changedToDownIgnoreConsumed() }) {
            onClick()
        }
    }
}

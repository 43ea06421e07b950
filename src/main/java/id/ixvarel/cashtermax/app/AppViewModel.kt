/*
 * Drives a desktop app's session lifecycle through one Compose-observed uiState. It restores a
 * cached session or signs in with Google, checks desktop entitlement, opens the account's
 * workspace, then keeps that workspace current through syncs and a change observer. Work is
 * launched on a Main-dispatcher scope and hops to IxvarelDispatchers.io for repository calls. Most
 * async results are applied only if the state is still LoggedIn for the same userId. At most one
 * observer job follows database change notifications; it is cancelled whenever the session is
 * re-resolved or closed. A separate update state tracks the app-update check started at
 * construction, and dispose closes the workspace and cancels the scope.
 */
package id.ixvarel.cashtermax.app

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import id.ixvarel.cashtermax.auth.DesktopEntitlementRepository
import id.ixvarel.cashtermax.auth.DesktopEntitlementSnapshot
import id.ixvarel.cashtermax.auth.SessionRepository
import id.ixvarel.cashtermax.auth.UserSession
import id.ixvarel.cashtermax.auth.canOpenWorkspace
import id.ixvarel.cashtermax.coroutines.IxvarelDispatchers
import id.ixvarel.cashtermax.db.SessionDatabaseHolder
import id.ixvarel.cashtermax.sync.ItemSyncRepository
import id.ixvarel.cashtermax.sync.ItemSyncResult
import id.ixvarel.cashtermax.update.DesktopAppUpdateRepository
import id.ixvarel.cashtermax.update.DesktopAppUpdateState
import id.ixvarel.cashtermax.workspace.WorkspaceRepository
import id.ixvarel.cashtermax.workspace.WorkspaceSnapshot
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class AppViewModel(
    internal val sessionRepository: SessionRepository,
    internal val desktopEntitlementRepository: DesktopEntitlementRepository,
    internal val workspaceRepository: WorkspaceRepository,
    internal val sessionDatabaseHolder: SessionDatabaseHolder,
    internal val itemSyncRepository: ItemSyncRepository,
    internal val desktopAppUpdateRepository: DesktopAppUpdateRepository,
) {
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling its siblings, and
     * Dispatchers.Main means every uiState write after a withContext hop happens back on the main
     * dispatcher.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Holds the single data-change collector for the current account.
     * startObservingWorkspaceSummary replaces it and stopObservingWorkspaceSummary cancels it and
     * sets it to null.
     */
    private var workspaceSummaryObserverJob: Job? = null
    /**
     * Stays Loading until restoreSession resolves. The setter is internal, so other code in the
     * same module can also replace the state.
     */
    var uiState by mutableStateOf<AppUiState>(AppUiState.Loading("Memeriksa session desktop..."))
        internal set

    var desktopAppUpdateState by mutableStateOf(DesktopAppUpdateState())
        private set

    /**
     * Both calls only launch coroutines, so the constructor returns before either the update check
     * or the session restore finishes.
     */
    init {
        checkDesktopAppUpdate()
        restoreSession()
    }

    fun signInWithGoogle() {
        // Only a LoggedOut state can start a login, and every other state ignores the call. The
        // submitting flag and cleared error are shown before any network work begins.
        val currentState = uiState as? AppUiState.LoggedOut ?: return
        uiState = currentState.copy(
            login = currentState.login.copy(
                isSubmitting = true,
                errorMessage = null,
            ),
        )

        scope.launch {
            runCatching {
                withContext(IxvarelDispatchers.io) {
                    sessionRepository.signInWithGoogle { manualUrlMessage ->
                        // The callback keeps waiting while the login screen shows the URL to open by hand.
                        scope.launch {
                            // The state is read again inside the launched coroutine because the
                            // user may have left the login screen. Only errorMessage is replaced,
                            // so isSubmitting stays true while the URL is shown.
                            val waitingState = uiState as? AppUiState.LoggedOut ?: return@launch
                            uiState = waitingState.copy(login = waitingState.login.copy(errorMessage = manualUrlMessage))
                        }
                    }
                }
            }.onSuccess { session ->
                resolveDesktopAccess(session)
            }.onFailure { error ->
                val latestState = uiState as? AppUiState.LoggedOut ?: AppUiState.LoggedOut()
                // If the state is no longer LoggedOut, a fresh LoggedOut is built so the error is
                // still shown instead of being lost.
                uiState = latestState.copy(
                    login = latestState.login.copy(
                        isSubmitting = false,
                        errorMessage = error.sanitizeUserFacingErrorMessage("Google login gagal dijalankan."),
                    ),
                )
            }
        }
    }

    fun signOut() {
        // The observer is stopped first so a late snapshot cannot overwrite the Loading screen
        // with a LoggedIn state.
        stopObservingWorkspaceSummary()
        uiState = AppUiState.Loading("Menutup session aktif...")
        scope.launch {
            runCatching {
                withContext(IxvarelDispatchers.io) {
                    signOutAndClose()
                }
            }
            // The runCatching result is discarded, so LoggedOut is set whether or not
            // signOutAndClose threw.
            uiState = AppUiState.LoggedOut()
        }
    }

    /**
     * The three sync entry points differ only in their messages and refreshSalesData. Only this
     * user-triggered sync bumps salesRefreshVersion.
     */
    fun syncItems() {
        val currentState = uiState as? AppUiState.LoggedIn ?: return
        startSync(
            currentState = currentState,
            initialMessage = "Memperbarui pelanggan, barang, harga, cara bayar, nominal uang, dan transaksi...",
            failureMessage = "Gagal memperbarui pelanggan, barang, harga, cara bayar, nominal uang, dan transaksi.",
            refreshSalesData = true,
        )
    }

    fun syncItemsInBackgroundAfterSale() {
        val currentState = uiState as? AppUiState.LoggedIn ?: return
        startSync(
            currentState = currentState,
            initialMessage = "Menyelaraskan transaksi terbaru di background...",
            failureMessage = "Sinkronisasi background gagal. Coba tekan Perbarui saat koneksi stabil.",
            refreshSalesData = false,
        )
    }

    fun syncItemsInBackgroundAfterItemChange() {
        val currentState = uiState as? AppUiState.LoggedIn ?: return
        startSync(
            currentState = currentState,
            initialMessage = "Menyelaraskan perubahan barang di background...",
            failureMessage = "Perubahan barang belum tersinkron. Coba tekan Perbarui saat koneksi stabil.",
            refreshSalesData = false,
        )
    }

    fun retryDesktopAccessCheck() {
        val currentState = uiState as? AppUiState.AccessBlocked ?: return
        scope.launch {
            resolveDesktopAccess(currentState.session)
        }
    }

    fun checkDesktopAccessForProcess(onAllowed: () -> Unit) {
        val currentState = uiState as? AppUiState.LoggedIn ?: return
        // The flag blocks overlapping checks, and the previous blocked entitlement is cleared so
        // the dialog closes while the check runs.
        if (currentState.isCheckingProcessEntitlement) return

        uiState = currentState.copy(
            isCheckingProcessEntitlement = true,
            processBlockedEntitlement = null,
        )
        scope.launch {
            runCatching {
                withContext(IxvarelDispatchers.io) {
                    desktopEntitlementRepository.resolveAccess(
                        session = currentState.session,
                        preferCachedFirst = false,
                    )
                }
            }.onSuccess { entitlement ->
                val latestState = uiState as? AppUiState.LoggedIn ?: return@onSuccess
                // The userId check drops a result that belongs to an account that was replaced
                // during the check. In that case the flag belongs to the other state and is left
                // alone.
                if (latestState.session.userId == currentState.session.userId) {
                    uiState = latestState.copy(
                        entitlement = entitlement,
                        isCheckingProcessEntitlement = false,
                        processBlockedEntitlement = entitlement.takeIf { !it.canOpenWorkspace },
                    )
                    if (entitlement.canOpenWorkspace) {
                        // onAllowed runs on the main dispatcher after the state update, and only
                        // for an allowed entitlement. A failed check never calls it.
                        onAllowed()
                    }
                }
            }.onFailure { error ->
                val latestState = uiState as? AppUiState.LoggedIn ?: return@onFailure
                if (latestState.session.userId == currentState.session.userId) {
                    uiState = latestState.copy(
                        isCheckingProcessEntitlement = false,
                        syncMessage = error.sanitizeUserFacingErrorMessage("Gagal memeriksa masa aktif desktop."),
                    )
                }
            }
        }
    }

    fun dismissProcessBlockedEntitlement() {
        val currentState = uiState as? AppUiState.LoggedIn ?: return
        if (currentState.processBlockedEntitlement == null) return
        uiState = currentState.copy(
            processBlockedEntitlement = null,
        )
    }

    fun retryProcessBlockedEntitlementCheck() {
        // The empty callback means a successful retry only clears the blocked dialog and starts no
        // process.
        checkDesktopAccessForProcess {}
    }

    fun refreshWorkspaceSummary() {
        val currentState = uiState as? AppUiState.LoggedIn ?: return
        // Reads nothing itself. It posts a change for this user, which the collector in
        // startObservingWorkspaceSummary turns into a new snapshot.
        sessionDatabaseHolder.notifyDataChanged(currentState.session.userId)
    }

    fun checkDesktopAppUpdate() {
        desktopAppUpdateState = desktopAppUpdateState.copy(
            isChecking = true,
            errorMessage = null,
        )
        scope.launch {
            runCatching {
                withContext(IxvarelDispatchers.io) {
                    desktopAppUpdateRepository.checkForUpdate()
                }
            }.onSuccess { updateState ->
                desktopAppUpdateState = updateState.copy(isChecking = false)
            }.onFailure { error ->
                desktopAppUpdateState = desktopAppUpdateState.copy(
                    isChecking = false,
                    errorMessage = error.message ?: "Gagal memeriksa update desktop.",
                )
            }
        }
    }

    fun openDesktopUpdateDownloadUrl() {
        val downloadUrl = desktopAppUpdateState.downloadUrl ?: return
        // When the link cannot be opened, the URL is put into the error text so the user can open
        // it by hand.
        val opened = desktopAppUpdateRepository.openDownloadUrl(downloadUrl)
        if (!opened) {
            desktopAppUpdateState = desktopAppUpdateState.copy(
                errorMessage = "Link update tidak bisa dibuka otomatis. Buka manual: $downloadUrl",
            )
        }
    }

    fun dispose() {
        stopObservingWorkspaceSummary()
        // runBlocking blocks the calling thread until the workspace is closed. The scope is
        // cancelled only after that, so no coroutine launched later can run.
        runBlocking {
            withContext(IxvarelDispatchers.io) {
                workspaceRepository.close()
            }
        }
        scope.cancel()
    }

    private fun restoreSession() {
        scope.launch {
            runCatching {
                withContext(IxvarelDispatchers.io) {
                    sessionRepository.getCachedSession()
                }
            }.onSuccess { session ->
                if (session == null) {
                    stopObservingWorkspaceSummary()
                    uiState = AppUiState.LoggedOut()
                } else {
                    resolveDesktopAccess(session)
                }
            }.onFailure { error ->
                stopObservingWorkspaceSummary()
                uiState = AppUiState.LoggedOut(
                    login = LoginUiState(
                        errorMessage = error.message ?: "Gagal membaca session lokal.",
                    ),
                )
            }
        }
    }

    private suspend fun resolveDesktopAccess(session: UserSession) {
        // The observer is stopped and Loading is shown before the entitlement call, so stale
        // workspace updates cannot appear while access is re-checked.
        stopObservingWorkspaceSummary()
        uiState = AppUiState.Loading("Memeriksa masa aktif desktop...")
        runCatching {
            withContext(IxvarelDispatchers.io) {
                desktopEntitlementRepository.resolveAccess(
                    session = session,
                    preferCachedFirst = false,
                )
            }
        }.onSuccess { entitlement ->
            // A refused check keeps the workspace closed; retry and sign-out stay on that screen.
            if (!entitlement.canOpenWorkspace) {
                uiState = AppUiState.AccessBlocked(session = session, entitlement = entitlement)
                return@onSuccess
            }
            openWorkspace(
                session = session,
                entitlement = entitlement,
            )
        }.onFailure { error ->
            stopObservingWorkspaceSummary()
            uiState = AppUiState.LoggedOut(
                login = LoginUiState(
                    errorMessage = error.sanitizeUserFacingErrorMessage("Gagal memeriksa masa aktif desktop."),
                ),
            )
        }
    }

    private suspend fun openWorkspace(
        session: UserSession,
        entitlement: DesktopEntitlementSnapshot,
    ) {
        // refreshWorkspace with asLoading = true sets the same Loading message again. The sales
        // version starts from 0 for each newly opened workspace.
        uiState = AppUiState.Loading("Menyiapkan database akun...")
        refreshWorkspace(
            session = session,
            entitlement = entitlement,
            syncMessage = null,
            salesRefreshVersion = 0L,
            asLoading = true,
        )
    }

    /**
     * Always builds a fresh LoggedIn on success, resetting the syncing and process-check flags and
     * any blocked entitlement.
     */
    private suspend fun refreshWorkspace(
        session: UserSession,
        entitlement: DesktopEntitlementSnapshot,
        syncMessage: String?,
        salesRefreshVersion: Long,
        asLoading: Boolean = false,
    ) {
        if (asLoading) {
            uiState = AppUiState.Loading("Menyiapkan database akun...")
        }

        runCatching {
            withContext(IxvarelDispatchers.io) {
                workspaceRepository.open(session)
            }
        }.onSuccess { workspace ->
            uiState = AppUiState.LoggedIn(
                session = session,
                entitlement = entitlement,
                workspace = workspace,
                isSyncing = false,
                isCheckingProcessEntitlement = false,
                processBlockedEntitlement = null,
                syncMessage = syncMessage,
                salesRefreshVersion = salesRefreshVersion,
            )
            // The observer starts only after uiState is LoggedIn, because its collector ignores
            // notifications unless the state is LoggedIn for this userId.
            startObservingWorkspaceSummary(session)
        }.onFailure { error ->
            stopObservingWorkspaceSummary()
            uiState = AppUiState.LoggedOut(
                login = LoginUiState(
                    errorMessage = error.message ?: "Database akun gagal dibuka.",
                ),
            )
        }
    }

    private fun startSync(
        currentState: AppUiState.LoggedIn,
        initialMessage: String,
        failureMessage: String,
        refreshSalesData: Boolean,
    ) {
        // A sync requested while another runs is dropped, and the running sync's message stays on
        // screen.
        if (currentState.isSyncing) return
        uiState = currentState.copy(
            isSyncing = true,
            syncMessage = initialMessage,
        )
        scope.launch {
            val syncResult = runCatching {
                withContext(IxvarelDispatchers.io) {
                    val entitlement = desktopEntitlementRepository.resolveAccess(
                        session = currentState.session,
                        preferCachedFirst = false,
                    )
                    // If access is not allowed, the sync is skipped. The entitlement's message
                    // becomes the result, and the workspace is still reopened so its snapshot is
                    // current.
                    if (!entitlement.canOpenWorkspace) {
                        return@withContext SyncExecution(
                            result = ItemSyncResult(
                                message = entitlement.message ?: "Masa aktif desktop tidak berlaku.",
                            ),
                            workspace = workspaceRepository.open(currentState.session),
                        )
                    }
                    // Runs only after the entitlement check allowed access within the same IO
                    // block.
                    val result = itemSyncRepository.syncItems(
                        session = currentState.session,
                    )
                    // The workspace is reopened after syncItems so the snapshot reflects the synced
                    // data.
                    SyncExecution(
                        result = result,
                        workspace = workspaceRepository.open(currentState.session),
                    )
                }
            }
            // Drop the result if the user signed out or switched accounts meanwhile
            val latestState = uiState as? AppUiState.LoggedIn ?: return@launch
            if (latestState.session.userId != currentState.session.userId) return@launch

            syncResult.onSuccess { syncExecution ->
                uiState = latestState.copy(
                    workspace = syncExecution.workspace,
                    isSyncing = false,
                    syncMessage = syncExecution.result.message,
                    salesRefreshVersion = if (refreshSalesData) {
                        // Example: with a version of 3, a user sync sets it to 4, while a
                        // background sync keeps it at 3.
                        latestState.salesRefreshVersion + 1L
                    } else {
                        latestState.salesRefreshVersion
                    },
                )
                // The notification makes the observer take a fresh snapshot as well, in addition
                // to the workspace set just above.
                sessionDatabaseHolder.notifyDataChanged(currentState.session.userId)
            }.onFailure { error ->
                val workspaceResult = runCatching {
                    withContext(IxvarelDispatchers.io) {
                        workspaceRepository.open(currentState.session)
                    }
                }
                // Read again after the reopen, so a sign-out or account switch meanwhile stays.
                val reopenedState = uiState as? AppUiState.LoggedIn ?: return@launch
                if (reopenedState.session.userId != currentState.session.userId) return@launch
                uiState = reopenedState.copy(
                    workspace = workspaceResult.getOrElse { reopenedState.workspace },
                    isSyncing = false,
                    syncMessage = error.sanitizeUserFacingErrorMessage(failureMessage),
                )
            }
        }
    }

    private fun startObservingWorkspaceSummary(session: UserSession) {
        // Cancelling first keeps a single collector alive, even when a workspace is reopened for
        // the same user.
        workspaceSummaryObserverJob?.cancel()
        workspaceSummaryObserverJob = scope.launch {
            sessionDatabaseHolder
                .observeDataChanges(session.userId)
                .collectLatest {
                    val currentState = uiState as? AppUiState.LoggedIn ?: return@collectLatest
                    if (currentState.session.userId != session.userId) return@collectLatest
                    // A failed snapshot is ignored, and the previous workspace stays on screen.
                    runCatching {
                        withContext(IxvarelDispatchers.io) {
                            workspaceRepository.snapshot(session)
                        }
                    }.onSuccess { workspaceSummary ->
                        val latestState = uiState as? AppUiState.LoggedIn ?: return@onSuccess
                        if (latestState.session.userId == session.userId) {
                            uiState = latestState.copy(workspace = workspaceSummary)
                        }
                    }
                }
        }
    }

    private fun stopObservingWorkspaceSummary() {
        workspaceSummaryObserverJob?.cancel()
        workspaceSummaryObserverJob = null
    }

    // Hides configuration details behind a generic message for the user
    private fun Throwable.sanitizeUserFacingErrorMessage(fallbackMessage: String): String {
        // A null message becomes empty after trimming, so both null and a message like "   "
        // return fallbackMessage.
        val cleanMessage = message?.trim().orEmpty()
        if (cleanMessage.isBlank()) return fallbackMessage

        // Case-insensitive substring checks. For example, "Firebase API key missing" becomes the
        // generic configuration text, while "timeout" is returned unchanged.
        val looksTechnical = cleanMessage.contains("firebase api key", ignoreCase = true) ||
            cleanMessage.contains("google desktop client id", ignoreCase = true) ||
            cleanMessage.contains("cashtermax_", ignoreCase = true) ||
            cleanMessage.contains("local.properties", ignoreCase = true) ||
            cleanMessage.contains("google-services.json", ignoreCase = true)

        return if (looksTechnical) {
            "Konfigurasi aplikasi desktop belum lengkap. Pasang update terbaru atau hubungi layanan pelanggan."
        } else {
            cleanMessage
        }
    }

    /**
     * Pairs the sync outcome with the workspace reopened in the same IO block, so both reach
     * uiState in one update.
     */
    internal data class SyncExecution(
        val result: ItemSyncResult,
        val workspace: WorkspaceSnapshot,
    )
}

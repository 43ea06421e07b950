/*
 * Decides from an entitlement snapshot whether the workspace may open, treating the online and
 * offline active and trial states alike.
 */
@file:JvmName("DesktopEntitlementRepositoryKt")

package id.ixvarel.cashtermax.auth

val DesktopEntitlementSnapshot.canOpenWorkspace: Boolean
    get() = when (status) {
        DesktopEntitlementStatus.ACTIVE,
        DesktopEntitlementStatus.TRIAL_ACTIVE,
        DesktopEntitlementStatus.OFFLINE_ACTIVE,
        DesktopEntitlementStatus.OFFLINE_TRIAL_ACTIVE,
        -> true
        // The when is exhaustive, so any new status must be placed here.
        DesktopEntitlementStatus.EXPIRED,
        DesktopEntitlementStatus.NO_RECORD,
        DesktopEntitlementStatus.OFFLINE_EXPIRED,
        -> false
    }

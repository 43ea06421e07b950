/*
 * Lists seven entitlement states: NO_RECORD, plus online and offline forms of active, trial-active
 * and expired.
 */
package id.ixvarel.cashtermax.auth

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization encodes each constant by its name, so renaming one changes its serialized
 * form.
 */
@Serializable
enum class DesktopEntitlementStatus {
    ACTIVE,
    TRIAL_ACTIVE,
    EXPIRED,
    NO_RECORD,
    OFFLINE_ACTIVE,
    OFFLINE_TRIAL_ACTIVE,
    OFFLINE_EXPIRED,
}

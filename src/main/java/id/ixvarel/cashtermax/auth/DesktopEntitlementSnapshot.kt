/*
 * Holds the serializable result of an entitlement check, whose status alone decides workspace
 * access through canOpenWorkspace.
 */
package id.ixvarel.cashtermax.auth

import kotlinx.serialization.Serializable

@Serializable
data class DesktopEntitlementSnapshot(
    val status: DesktopEntitlementStatus,
    val activePeriodUtc: String? = null,
    val purchaseSource: String? = null,
    val trialStartAtUtc: String? = null,
    val grantedNewTrial: Boolean = false,
    val checkedAtEpochMillis: Long = 0L,
    val message: String? = null,
)

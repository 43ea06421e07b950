package id.ixvarel.cashtermax.auth

interface DesktopEntitlementRepository {
    /**
     * Throws when the check cannot be made and no cached snapshot may stand in.
     */
    suspend fun resolveAccess(
        session: UserSession,
        allowCachedFallback: Boolean = true,
        preferCachedFirst: Boolean = false,
    ): DesktopEntitlementSnapshot
}

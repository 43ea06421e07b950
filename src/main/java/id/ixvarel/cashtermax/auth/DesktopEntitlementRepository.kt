package id.ixvarel.cashtermax.auth

interface DesktopEntitlementRepository {
    /**
     * Callers must handle a null result.
     */
    suspend fun resolveAccess(
        session: UserSession,
        allowCachedFallback: Boolean = true,
        preferCachedFirst: Boolean = false,
    ): DesktopEntitlementSnapshot?
}

/*
 * Decides whether a signed-in user may open the desktop workspace by asking the entitlement
 * server, and keeps an encrypted copy of each answer per user in the device settings store.
 * resolveAccess builds a Bearer header, refreshing the ID token when a refresh token exists. It
 * then fetches the entitlement, maps it to a snapshot and caches it. On failure it can fall back
 * to the cached snapshot, relabelled with an offline status. Cache entries are AES-GCM payloads
 * shaped version:iv:ciphertext, keyed from the user id, and entries that can't be read are deleted
 * on load. Server dates are read as UTC and shown in Jakarta time.
 */
package id.ixvarel.cashtermax.auth

import id.ixvarel.cashtermax.device.DeviceSettingsKeys
import id.ixvarel.cashtermax.device.DeviceSettingsStore
import id.ixvarel.cashtermax.sync.KtorSyncApiService
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.Locale
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.json.Json

/**
 * Holds no mutable state of its own; every cache read and write goes through deviceSettingsStore,
 * under a key built from the user id.
 */
internal class JvmDesktopEntitlementRepository(
    private val deviceSettingsStore: DeviceSettingsStore,
    private val json: Json,
    private val apiService: DesktopEntitlementApiService,
    private val refreshApiService: KtorSyncApiService,
    private val configLoader: DesktopEntitlementConfigLoader,
) : DesktopEntitlementRepository {
    override suspend fun resolveAccess(
        session: UserSession,
        allowCachedFallback: Boolean,
        preferCachedFirst: Boolean,
    ): DesktopEntitlementSnapshot {
        // The cache is read only when one of the flags can use it, so a call with both flags false
        // never touches the store.
        val cachedSnapshot = if (allowCachedFallback || preferCachedFirst) {
            loadCachedSnapshot(session.userId)
        } else {
            null
        }
        // A cached snapshot short-circuits the network only if its offline form can open the
        // workspace. An expired cache still falls through to the server call.
        if (preferCachedFirst) {
            cachedSnapshot
                ?.toOfflineSnapshot()
                ?.takeIf { it.canOpenWorkspace }
                ?.let { return it }
        }

        val config = configLoader.load()
        // Any exception from the token refresh, the fetch, the mapping or the cache write lands in
        // getOrElse. This means a failed cache write is handled like a failed fetch.
        return runCatching {
            val authorizationHeader = buildAuthorizationHeader(session, config)
            apiService.fetchDesktopEntitlement(
                baseUrl = config.baseUrl,
                authorization = authorizationHeader,
            ).let(::toSnapshot).also { snapshot ->
                cacheSnapshot(session.userId, snapshot)
            }
        }.getOrElse { error ->
            if (!allowCachedFallback) {
                // Without fallback, the original error reaches the caller unchanged.
                throw error
            }
            // The original error is rethrown only when nothing is cached. An expired cache is
            // still returned as OFFLINE_EXPIRED rather than throwing.
            cachedSnapshot?.toOfflineSnapshot() ?: throw error
        }
    }

    private suspend fun buildAuthorizationHeader(
        session: UserSession,
        config: DesktopEntitlementConfig,
    ): String {
        // With no refresh token, the session's stored ID token is used as-is and no refresh
        // request is made.
        val freshIdToken = if (session.firebaseRefreshToken.isNullOrBlank()) {
            session.firebaseIdToken
        } else {
            refreshApiService.refreshFirebaseIdToken(
                apiKey = config.firebaseApiKey,
                refreshToken = session.firebaseRefreshToken,
            )
        }
        // A null or blank refreshed token falls back to the stored token. If that is also missing,
        // the call throws, and resolveAccess then treats it like a failed fetch.
        val idToken = freshIdToken
            ?.takeIf { it.isNotBlank() }
            ?: session.firebaseIdToken?.takeIf { it.isNotBlank() }
            ?: throw IllegalStateException("Firebase ID token tidak tersedia. Silakan login ulang.")
        return "Bearer $idToken"
    }

    private fun cacheSnapshot(userId: String, snapshot: DesktopEntitlementSnapshot) {
        val encryptedCache = encryptSnapshot(userId = userId, snapshot = snapshot)
        deviceSettingsStore.putString(
            key = DeviceSettingsKeys.desktopEntitlementCache(userId),
            value = encryptedCache,
        )
    }

    /**
     * Returns null when nothing is stored. A payload that fails decryption or JSON decoding is
     * removed, so later calls don't keep retrying a broken entry.
     */
    private fun loadCachedSnapshot(userId: String): DesktopEntitlementSnapshot? {
        val encryptedCache = deviceSettingsStore.getString(DeviceSettingsKeys.desktopEntitlementCache(userId)) ?: return null
        val cachePayload = decryptSnapshot(userId = userId, encryptedPayload = encryptedCache)
        if (cachePayload == null) {
            deviceSettingsStore.remove(DeviceSettingsKeys.desktopEntitlementCache(userId))
            return null
        }
        return runCatching {
            json.decodeFromString(
                DesktopEntitlementSnapshot.serializer(),
                cachePayload,
            )
        }.getOrElse {
            deviceSettingsStore.remove(DeviceSettingsKeys.desktopEntitlementCache(userId))
            null
        }
    }

    private fun toSnapshot(response: GetUserPlatformActivePeriodResponse): DesktopEntitlementSnapshot {
        // Matching ignores case. An unknown or null accessStatus falls back to isActive: for
        // example, "paid" with isActive true gives ACTIVE, and with isActive null it gives
        // NO_RECORD.
        val status = when (response.accessStatus.orEmpty().lowercase()) {
            "active" -> DesktopEntitlementStatus.ACTIVE
            "trial_active" -> DesktopEntitlementStatus.TRIAL_ACTIVE
            "expired" -> DesktopEntitlementStatus.EXPIRED
            "no_record" -> DesktopEntitlementStatus.NO_RECORD
            else -> if (response.isActive == true) DesktopEntitlementStatus.ACTIVE else DesktopEntitlementStatus.NO_RECORD
        }
        val grantedNewTrial = response.grantedNewTrial == true
        // checkedAtEpochMillis records when this response was mapped, and the cached copy keeps
        // that time.
        return DesktopEntitlementSnapshot(
            status = status,
            activePeriodUtc = response.activePeriod,
            purchaseSource = response.purchaseSource,
            trialStartAtUtc = response.trialStartAt,
            grantedNewTrial = grantedNewTrial,
            checkedAtEpochMillis = System.currentTimeMillis(),
            message = buildMessage(status, response.activePeriod, grantedNewTrial),
        )
    }

    /**
     * The stored status matters only to tell trials apart. Everything else is decided by whether
     * activePeriodUtc is still in the future, so a cached NO_RECORD with a future period becomes
     * OFFLINE_ACTIVE, and an ACTIVE with a past period becomes OFFLINE_EXPIRED.
     */
    private fun DesktopEntitlementSnapshot.toOfflineSnapshot(): DesktopEntitlementSnapshot {
        val stillActive = isActiveAtNow(activePeriodUtc)
        val formattedDate = formatActivePeriod(activePeriodUtc)
        val offlineStatus = when (status) {
            DesktopEntitlementStatus.ACTIVE,
            DesktopEntitlementStatus.OFFLINE_ACTIVE,
            DesktopEntitlementStatus.OFFLINE_TRIAL_ACTIVE,
            DesktopEntitlementStatus.OFFLINE_EXPIRED,
            DesktopEntitlementStatus.EXPIRED,
            DesktopEntitlementStatus.NO_RECORD,
            -> if (stillActive) {
                DesktopEntitlementStatus.OFFLINE_ACTIVE
            } else {
                DesktopEntitlementStatus.OFFLINE_EXPIRED
            }
            DesktopEntitlementStatus.TRIAL_ACTIVE -> if (stillActive) {
                DesktopEntitlementStatus.OFFLINE_TRIAL_ACTIVE
            } else {
                DesktopEntitlementStatus.OFFLINE_EXPIRED
            }
        }
        return copy(
            status = offlineStatus,
            message = when (offlineStatus) {
                // An unparseable or missing period shows as "-" instead of a date.
                DesktopEntitlementStatus.OFFLINE_ACTIVE -> "Memakai cache masa aktif desktop lokal sampai ${formattedDate ?: "-"} karena server entitlement tidak bisa dijangkau."
                DesktopEntitlementStatus.OFFLINE_TRIAL_ACTIVE -> "Memakai cache trial desktop lokal sampai ${formattedDate ?: "-"} karena server entitlement tidak bisa dijangkau."
                DesktopEntitlementStatus.OFFLINE_EXPIRED -> "Masa aktif desktop pada cache lokal sudah habis. Silakan beli masa aktif melalui Ixvarel Max Android."
                else -> this.message
            },
        )
    }

    /**
     * Builds the user-facing text for a server answer. The 14-day trial wording appears only when
     * the server reports that it has just granted a new trial.
     */
    private fun buildMessage(
        status: DesktopEntitlementStatus,
        activePeriodUtc: String?,
        grantedNewTrial: Boolean,
    ): String {
        val formattedDate = formatActivePeriod(activePeriodUtc) ?: "-"
        return when (status) {
            DesktopEntitlementStatus.ACTIVE -> "Masa aktif desktop tersedia sampai $formattedDate."
            DesktopEntitlementStatus.TRIAL_ACTIVE -> {
                if (grantedNewTrial) {
                    "Trial desktop 14 hari aktif sampai $formattedDate."
                } else {
                    "Trial desktop aktif sampai $formattedDate."
                }
            }
            DesktopEntitlementStatus.OFFLINE_ACTIVE -> "Memakai cache masa aktif desktop lokal sampai $formattedDate karena server entitlement tidak bisa dijangkau."
            DesktopEntitlementStatus.OFFLINE_TRIAL_ACTIVE -> "Memakai cache trial desktop lokal sampai $formattedDate karena server entitlement tidak bisa dijangkau."
            DesktopEntitlementStatus.OFFLINE_EXPIRED,
            DesktopEntitlementStatus.EXPIRED,
            -> "Masa aktif desktop sudah habis. Pembelian masa aktif dilakukan melalui aplikasi Ixvarel Max Android."
            DesktopEntitlementStatus.NO_RECORD -> "Masa aktif desktop belum tersedia. Pembelian masa aktif dilakukan melalui aplikasi Ixvarel Max Android."
        }
    }

    /**
     * A missing or unparseable period counts as not active, so offline mode treats it as expired.
     */
    private fun isActiveAtNow(activePeriodUtc: String?): Boolean {
        val activeInstant = parseUtcInstant(activePeriodUtc) ?: return false
        return activeInstant.isAfter(Instant.now())
    }

    private fun formatActivePeriod(activePeriodUtc: String?): String? {
        val activeInstant = parseUtcInstant(activePeriodUtc) ?: return null
        // Shown in Jakarta time with Indonesian month abbreviations, so the displayed date can
        // differ from the UTC date.
        return DISPLAY_DATE_TIME_FORMATTER.format(activeInstant.atZone(DISPLAY_TIME_ZONE))
    }

    /**
     * Tries four formats in order and stops at the first success: space-separated date-time with
     * microseconds, the same without fractions, an ISO instant, and ISO with an offset. The first
     * two carry no zone and are read as UTC. Input that is blank or matches none of them gives
     * null.
     */
    private fun parseUtcInstant(activePeriodUtc: String?): Instant? {
        val raw = activePeriodUtc?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        return runCatching {
            LocalDateTime.parse(raw, MYSQL_DATE_TIME_FORMATTERS.first()).toInstant(ZoneOffset.UTC)
        }.getOrNull()
            ?: runCatching {
                LocalDateTime.parse(raw, MYSQL_DATE_TIME_FORMATTERS.last()).toInstant(ZoneOffset.UTC)
            }.getOrNull()
            ?: runCatching { Instant.parse(raw) }.getOrNull()
            ?: runCatching { DateTimeFormatter.ISO_OFFSET_DATE_TIME.parse(raw, Instant::from) }.getOrNull()
    }

    private fun encryptSnapshot(
        userId: String,
        snapshot: DesktopEntitlementSnapshot,
    ): String {
        val cipher = Cipher.getInstance(CACHE_CIPHER)
        // Each write uses a fresh random 12-byte IV. Because the key for a user never changes,
        // reusing an IV would break GCM.
        val iv = ByteArray(CACHE_IV_SIZE_BYTES).also(SECURE_RANDOM::nextBytes)
        cipher.init(
            Cipher.ENCRYPT_MODE,
            resolveCacheKey(userId),
            GCMParameterSpec(CACHE_TAG_LENGTH_BITS, iv),
        )
        val encryptedBytes = cipher.doFinal(
            json.encodeToString(DesktopEntitlementSnapshot.serializer(), snapshot)
                .toByteArray(StandardCharsets.UTF_8),
        )
        // Produces "enc1:<iv>:<ciphertext>". Unpadded base64url never contains ':', so
        // decryptSnapshot can split on it.
        return listOf(
            CACHE_PAYLOAD_VERSION,
            BASE64_URL_ENCODER.encodeToString(iv),
            BASE64_URL_ENCODER.encodeToString(encryptedBytes),
        ).joinToString(CACHE_PAYLOAD_DELIMITER)
    }

    private fun decryptSnapshot(
        userId: String,
        encryptedPayload: String,
    ): String? {
        // A wrong part count or version returns null, which loadCachedSnapshot treats as corrupt
        // and deletes.
        val parts = encryptedPayload.split(CACHE_PAYLOAD_DELIMITER, limit = 3)
        if (parts.size != 3 || parts[0] != CACHE_PAYLOAD_VERSION) {
            return null
        }
        return runCatching {
            val iv = BASE64_URL_DECODER.decode(parts[1])
            val cipherText = BASE64_URL_DECODER.decode(parts[2])
            val cipher = Cipher.getInstance(CACHE_CIPHER)
            cipher.init(
                Cipher.DECRYPT_MODE,
                resolveCacheKey(userId),
                GCMParameterSpec(CACHE_TAG_LENGTH_BITS, iv),
            )
            // doFinal checks the GCM tag, so altered data or a different user's key throws.
            // runCatching turns that into null.
            cipher.doFinal(cipherText).toString(StandardCharsets.UTF_8)
        }.getOrNull()
    }

    /**
     * The key is fully determined by the user id: SHA-256 of the namespace plus the user id, cut
     * to its first 16 bytes, giving an AES-128 key. It is recomputed on every call.
     */
    private fun resolveCacheKey(userId: String): SecretKeySpec {
        val digest = MessageDigest.getInstance("SHA-256").digest(
            "$CACHE_KEY_NAMESPACE$userId".toByteArray(StandardCharsets.UTF_8),
        ).copyOf(CACHE_KEY_SIZE_BYTES)
        return SecretKeySpec(digest, CACHE_KEY_ALGORITHM)
    }

    /**
     * Changing the version tag, namespace, key size or cipher makes existing cache entries
     * unreadable, and they are then deleted on the next load.
     */
    private companion object {
        val MYSQL_DATE_TIME_FORMATTERS =
            listOf(
                DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSSSSS"),
                DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"),
            )
        val DISPLAY_DATE_TIME_FORMATTER: DateTimeFormatter =
            DateTimeFormatter.ofPattern("dd MMM yyyy HH:mm", Locale.forLanguageTag("id-ID"))
        val DISPLAY_TIME_ZONE: ZoneId = ZoneId.of("Asia/Jakarta")
        val SECURE_RANDOM = SecureRandom()
        val BASE64_URL_ENCODER = Base64.getUrlEncoder().withoutPadding()
        /**
         * The plain URL decoder accepts the unpadded text that BASE64_URL_ENCODER writes.
         */
        val BASE64_URL_DECODER = Base64.getUrlDecoder()
        const val CACHE_PAYLOAD_VERSION = "enc1"
        const val CACHE_PAYLOAD_DELIMITER = ":"
        const val CACHE_CIPHER = "AES/GCM/NoPadding"
        const val CACHE_KEY_ALGORITHM = "AES"
        const val CACHE_KEY_NAMESPACE = "cashtermax.desktop.entitlement.cache.v1:"
        const val CACHE_IV_SIZE_BYTES = 12
        const val CACHE_TAG_LENGTH_BITS = 128
        const val CACHE_KEY_SIZE_BYTES = 16
    }
}

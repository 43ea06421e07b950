/*
 * Supplies fixed entitlement status text and a tolerant amount parser accepting comma or dot as
 * the decimal mark.
 */
package id.ixvarel.cashtermax.sales

fun entitlementTitle(status: DesktopEntitlementStatus): String {
    return when (status) {
        DesktopEntitlementStatus.ACTIVE -> "Masa aktif berlaku"
        DesktopEntitlementStatus.EXPIRED -> "Masa aktif berakhir"
        DesktopEntitlementStatus.UNVERIFIED -> "Masa aktif desktop"
    }
}

fun entitlementBody(status: DesktopEntitlementStatus): String {
    return when (status) {
        DesktopEntitlementStatus.ACTIVE -> "Masa aktif desktop masih berlaku."
        DesktopEntitlementStatus.EXPIRED -> "Masa aktif desktop sudah berakhir."
        DesktopEntitlementStatus.UNVERIFIED -> "Informasi masa aktif akan diterapkan saat aplikasi mendekati rilis."
    }
}

fun parseInputAmount(rawValue: String): Double? {
    val normalized = rawValue
        .trim()
        .replace(" ", "")
    if (normalized.isBlank()) {
        return null
    }

    val separators = normalized.count { it == ',' || it == '.' }
    // The separator that appears last wins when both occur: "1.234,56" picks ',' and yields
    // 1234.56, "1,234.56" picks '.'. A lone comma is always decimal, so "1,234" gives 1.234.
    val likelyDecimalSeparator = when {
        normalized.contains(',') && normalized.contains('.') -> {
            if (normalized.lastIndexOf(',') > normalized.lastIndexOf('.')) ',' else '.'
        }
        normalized.contains(',') -> ','
        normalized.contains('.') -> {
            // Dots followed only by three-digit groups are thousands separators.
            val groupedThousands = normalized
                .split('.')
                .let { parts -> parts.size > 1 && parts.drop(1).all { it.length == 3 } }
            // "1.500" is grouped and gives 1500, while "1.5" keeps the dot and gives 1.5.
            if (groupedThousands) null else '.'
        }
        else -> null
    }

    val cleaned = when (likelyDecimalSeparator) {
        ',' -> normalized.replace(".", "").replace(',', '.')
        '.' -> normalized.replace(",", "")
        else -> {
            // Reached with no separators or dot-grouped thousands; "1.234.567" loses its dots and
            // gives 1234567.
            if (separators == 0) normalized else normalized.replace(",", "").replace(".", "")
        }
    }

    // Any non-numeric text left, such as "12a", makes this return null.
    return cleaned.toDoubleOrNull()
}

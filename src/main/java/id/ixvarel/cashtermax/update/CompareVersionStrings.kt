/*
 * Compares dotted version strings numerically, segment by segment, returning a negative, zero or
 * positive result like compareTo, so "1.10" sorts after "1.9".
 */
@file:JvmName("DesktopAppUpdateRepositoryKt")

package id.ixvarel.cashtermax.update

fun compareVersionStrings(left: String, right: String): Int {
    // Non-numeric or missing segments count as 0, so "1.2" equals "1.2.0".
    val leftParts = left.trim().split(".").map { it.toIntOrNull() ?: 0 }
    val rightParts = right.trim().split(".").map { it.toIntOrNull() ?: 0 }
    val maxSize = maxOf(leftParts.size, rightParts.size)

    for (index in 0 until maxSize) {
        val leftValue = leftParts.getOrElse(index) { 0 }
        val rightValue = rightParts.getOrElse(index) { 0 }
        if (leftValue != rightValue) {
            return leftValue.compareTo(rightValue)
        }
    }
    return 0
}

/*
 * Builds an item code from the current local time, down to milliseconds, plus a random two-digit
 * suffix.
 */
package id.ixvarel.cashtermax.sales

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlin.random.Random

private val JVM_ITEM_CODE_FORMATTER: DateTimeFormatter =
    DateTimeFormatter.ofPattern("yyMMddHHmmssSSS")

fun generateAutomaticItemCode(): String {
    val timestamp = JVM_ITEM_CODE_FORMATTER.format(LocalDateTime.now())
    // The value 0..99 is padded, so 7 becomes "07" and every code is 17 digits.
    val suffix = Random.nextInt(0, 100).toString().padStart(2, '0')
    return "$timestamp$suffix"
}

/*
 * Builds a greeting string that names the current platform.
 */
package id.ixvarel.cashtermax

class Greeting {
    private val platform: Platform = getPlatform()

    fun greet(): String = "Hello, ${platform.name}!"
}

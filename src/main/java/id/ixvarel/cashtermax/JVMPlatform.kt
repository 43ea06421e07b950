/*
 * Names the JVM platform from the running Java version system property.
 */
package id.ixvarel.cashtermax

class JVMPlatform : Platform {
    override val name: String = "Java ${System.getProperty("java.version")}"
}

/*
 * Supplies the JVM implementation of Platform, creating a new instance per call.
 */
package id.ixvarel.cashtermax

fun getPlatform(): Platform = JVMPlatform()

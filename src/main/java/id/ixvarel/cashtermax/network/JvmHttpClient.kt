/*
 * Supplies Ktor's JDK-backed Java engine for the client on the JVM.
 */
package id.ixvarel.cashtermax.network

import io.ktor.client.engine.HttpClientEngineFactory
import io.ktor.client.engine.java.Java

fun createIxvarelHttpEngineFactory(): HttpClientEngineFactory<*> = Java

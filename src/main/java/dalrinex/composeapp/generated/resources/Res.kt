/*
 * Reads and URIs resolve by prefixing a relative path with the fixed generated-resources folder.
 * The empty nested objects serve only as receivers for the typed resource properties, such as
 * Res.drawable.
 */
package dalrinex.composeapp.generated.resources

import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.readResourceBytes
import org.jetbrains.compose.resources.getResourceUri

@OptIn(InternalResourceApi::class)
internal object Res {
  @OptIn(ExperimentalResourceApi::class)
  suspend fun readBytes(path: String): ByteArray = readResourceBytes("composeResources/dalrinex.composeapp.generated.resources/$path")

  fun getUri(path: String): String = getResourceUri("composeResources/dalrinex.composeapp.generated.resources/$path")

  internal object drawable
    internal object string
    internal object array
    internal object plurals
    internal object font
  }

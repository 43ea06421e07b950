/*
 * Declares the common drawables as lazily built properties on Res.drawable, each naming one file
 * under a shared path prefix, and copies them into a caller's map keyed by bare name. The
 * collector reads each property, so calling it builds both lazy values.
 */
@file:OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)

package dalrinex.composeapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceContentHash
import org.jetbrains.compose.resources.ResourceItem

private const val MD: String = "composeResources/dalrinex.composeapp.generated.resources/"

@ResourceContentHash(1445576296)
internal val Res.drawable.cashtermax_login_logo: DrawableResource by lazy {
      // The id carries a drawable: prefix, while the collector keys this same resource by its bare
      // name.
      DrawableResource("drawable:cashtermax_login_logo", setOf(
        ResourceItem(setOf(), "${MD}drawable/cashtermax_login_logo.png", -1, -1),
      ))
    }

@ResourceContentHash(379089144)
internal val Res.drawable.compose_multiplatform: DrawableResource by lazy {
      DrawableResource("drawable:compose_multiplatform", setOf(
        ResourceItem(setOf(), "${MD}drawable/compose-multiplatform.xml", -1, -1),
      ))
    }

@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  map.put("cashtermax_login_logo", Res.drawable.cashtermax_login_logo)
  map.put("compose_multiplatform", Res.drawable.compose_multiplatform)
}

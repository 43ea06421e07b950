@file:OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)

package dalrinex.composeapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

/**
 * Filled once, on first read, then shared. Duplicate keys keep the last value because put
 * overwrites.
 */
private val drawableResourcesMap: Map<String, DrawableResource> by lazy {
        val map = mutableMapOf<String, DrawableResource>()
        _collectCommonMainDrawable0Resources(map)
        map
}

/**
 * A map containing all [org.jetbrains.compose.resources.DrawableResource] available in the project.
 * The key in the map is the resource id.
 */
internal val Res.allDrawableResources: Map<String, DrawableResource>
    get() = drawableResourcesMap

/**
 * Filled once, on first read, from the string collector. Keys are bare names without a type
 * prefix.
 */
private val stringResourcesMap: Map<String, StringResource> by lazy {
    val map = mutableMapOf<String, StringResource>()
    _collectCommonMainString0Resources(map)
    map
}

/**
 * A map containing all [org.jetbrains.compose.resources.StringResource] available in the project.
 * The key in the map is the resource id.
 */
internal val Res.allStringResources: Map<String, StringResource>
    get() = stringResourcesMap

/**
 * Nothing adds to this map, so it stays empty and every lookup returns null.
 */
private val stringArrayResourcesMap: Map<String, StringArrayResource> by lazy {
    val map = mutableMapOf<String, StringArrayResource>()

    map
}

/**
 * A map containing all [org.jetbrains.compose.resources.StringArrayResource] available in the project.
 * The key in the map is the resource id.
*/

internal val Res.allStringArrayResources: Map<String, StringArrayResource>
    get() = stringArrayResourcesMap

/**
 * Nothing adds to this map, so it stays empty and every lookup returns null.
 */
private val pluralStringResourcesMap: Map<String, PluralStringResource> by lazy {
    val map = mutableMapOf<String, PluralStringResource>()

    map
}

/**
 * A map containing all [org.jetbrains.compose.resources.PluralStringResource] available in the project.
 * The key in the map is the resource id.
 */
internal val Res.allPluralStringResources: Map<String, PluralStringResource>
    get() = pluralStringResourcesMap

/**
 * Nothing adds to this map, so it stays empty and every lookup returns null.
 */
private val fontResourcesMap: Map<String, FontResource> by lazy {
    val map = mutableMapOf<String, FontResource>()

    map
}

/**
 * A map containing all [org.jetbrains.compose.resources.FontResource] available in the project.
 * The key in the map is the resource id.
 */
internal val Res.allFontResources: Map<String, FontResource>
    get() = fontResourcesMap

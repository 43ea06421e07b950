package id.ixvarel.cashtermax.sales

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.unit.dp
import dalrinex.composeapp.generated.resources.Res
import dalrinex.composeapp.generated.resources.help_open_whatsapp
import dalrinex.composeapp.generated.resources.help_title
import dalrinex.composeapp.generated.resources.support_whatsapp_label
import kotlin.jvm.functions.Function2
import kotlin.jvm.functions.Function3
import org.jetbrains.compose.resources.stringResource

// Cached composable lambdas for the help and support texts of the sales screen.
internal object `ComposableSingletons$SalesScreenKt` {
    /**
     * The RowScope receiver is ignored, so this label only adds one Text to whatever row hosts it.
     */
    internal val `lambda$_445423711`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        key = -445423711,
        tracked = false
    ) @Composable { _: RowScope ->
        Text(
            text = stringResource(Res.string.help_open_whatsapp)
        )
    } as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$1500668026`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = 1500668026,
        tracked = false
    ) @Composable {
        Text(
            text = stringResource(Res.string.help_title)
        )
    } as Function2<Composer, Int, Unit>

    /**
     * The 8.dp spacing applies only between children, so with the single Text below it adds no
     * gap.
     */
    internal val `lambda$_398311399`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = -398311399,
        tracked = false
    ) @Composable {
        Column(
            verticalArrangement = Arrangement.spacedBy(space = 8.dp)
        ) {
            // The number is passed as the format argument of support_whatsapp_label, and the
            // resource text decides where it appears.
            Text(
                text = stringResource(Res.string.support_whatsapp_label, "080000000000")
            )
        }
    } as Function2<Composer, Int, Unit>

    /**
     * These wrappers forward to functions defined outside this object. Each instance is created
     * once with its own fixed key and tracked = false, so every recomposition reuses the same
     * lambda object.
     */
    internal val `lambda$426894006`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = 426894006,
        tracked = false
    ) { composer: Composer, changed: Int ->
        lambda426894006(composer, changed)
    } as Function2<Composer, Int, Unit>

    /**
     * This takes a RowScope receiver like the lambda above and must be placed in row content.
     */
    internal val `lambda$911004196`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        key = 911004196,
        tracked = false
    ) { scope: RowScope, composer: Composer, changed: Int ->
        lambda911004196(scope, composer, changed)
    } as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$858348031`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = 858348031,
        tracked = false
    ) { composer: Composer, changed: Int ->
        lambda858348031(composer, changed)
    } as Function2<Composer, Int, Unit>

    internal val `lambda$_387003917`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = -387003917,
        tracked = false
    ) { composer: Composer, changed: Int ->
        lambda387003917(composer, changed)
    } as Function2<Composer, Int, Unit>
}

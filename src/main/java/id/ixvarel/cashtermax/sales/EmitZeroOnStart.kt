package id.ixvarel.cashtermax.sales

import kotlinx.coroutines.flow.FlowCollector

/**
 * The `onStart` body: emits 0 as the starting value of the refresh trigger.
 */
internal suspend fun FlowCollector<Long>.emitZeroOnStart() {
    // Without this seed, combine waits and nothing loads until the first refresh.
    emit(0)
}

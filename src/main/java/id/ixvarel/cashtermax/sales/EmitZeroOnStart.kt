package id.ixvarel.cashtermax.sales

import kotlinx.coroutines.flow.FlowCollector

/**
 * `onStart` gövdesi: yenileme tetikleyicisi için başlangıç değeri olarak 0 yayınlar.
 */
internal suspend fun FlowCollector<Long>.emitZeroOnStart() {
    // Without this seed, combine waits and nothing loads until the first refresh.
    emit(0)
}

/*
 * Gives callers one named dispatcher for blocking work instead of choosing one at every call site.
 */
package id.ixvarel.cashtermax.coroutines

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Dispatchers shared by the view models and repositories; io runs database, file and network work.
 */
object IxvarelDispatchers {
    val io: CoroutineDispatcher = Dispatchers.IO
}

/*
 * Holds the coroutine dispatcher meant for blocking input and output work.
 */
package gt

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

object m0_2 {
    val b: CoroutineDispatcher = Dispatchers.IO
}

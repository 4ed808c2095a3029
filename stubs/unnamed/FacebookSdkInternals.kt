// Stand-in for Facebook SDK internal types that the unreachable library fragments in package unnamed use; compile-only, not reached by the app.
package unnamed

import android.content.Context
import java.util.concurrent.Executor

object AppContextProvider {
    fun isAvailable(): Boolean = false
    fun getApplicationContext(): Context? = null
    /**
     * Runs each task at once on the calling thread, while the SDK's executor hands it to a
     * background pool.
     */
    fun getExecutor(): Executor = Executor { it.run() }
}

object CrashLogger {
    fun log(e: Throwable) {}
}

class CrashKit {
    enum class Source { CrashShield }

    fun report(e: Throwable, source: Source): CrashKit = this
    fun logStatistics() {}

    companion object {
        val instance = CrashKit()
    }
}

class ThreadPools {
    fun executor(): Executor = Executor { it.run() }

    companion object {
        val instance = ThreadPools()
    }
}

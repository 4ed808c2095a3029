/*
 * Gives main-thread dispatchers a readable toString. The shared AppDispatchers.main prints as
 * Dispatchers.Main and its immediate variant as Dispatchers.Main.immediate. Any other instance
 * prints its class name and hex address.
 */
package unnamed

public abstract class MainDispatcher : Dispatcher() {

    /**
     * Immediate variant of this main dispatcher.
     * May throw [UnsupportedOperationException] when it is not supported.
     */
    public abstract val immediate: MainDispatcher

    override fun toString(): String = describeMain()?: "$classSimpleName@$hexAddress"

    private fun describeMain(): String? {
        val main = AppDispatchers.main
        if (this === main) {
            return "Dispatchers.Main"
        }

        val immediate = try {
            main.immediate
        } catch (e: UnsupportedOperationException) {
            return null
        }

        return when {
            this === immediate -> "Dispatchers.Main.immediate"
            else -> null
        }
    }

}

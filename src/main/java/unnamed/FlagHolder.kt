package unnamed

/**
 * Registered under its companion Key; the flag starts false.
 */
internal class FlagHolder : KeyedElement(Key) {
    @JvmField
    var flag = false

    // Key under which this element is registered.
    companion object Key : ElementContext.ElementKey<FlagHolder>
}

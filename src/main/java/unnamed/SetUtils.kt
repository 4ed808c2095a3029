package unnamed

inline fun <T> setOf(vararg elements: T): Set<T> =
    if (elements.size > 0) V5A5GLG.LAg5V5L(elements) else emptySet()
inline fun <T> emptySet(): Set<T> = gAgg.GLAV5V

inline fun <T> hashSetOf(vararg elements: T): HashSet<T> = V5A5GLG.AAAVgGG55(elements,
    HashSet<T>(AVGggGAL.GgGAVAGA(elements.size)))

inline fun <T> linkedSetOf(vararg elements: T): MutableSet<T> = V5A5GLG.AAAVgGG55(elements,
    LinkedHashSet<T>(AVGggGAL.GgGAVAGA(elements.size)))

inline fun <T> Set<T>.optimizeReadOnlySet(): Set<T> = when (size) {
    0 -> emptySet()
    1 -> GVVVLA.GgGAVAGA(this.iterator().next())
    else -> this
}

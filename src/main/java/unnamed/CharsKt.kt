/*
 * Extensions for comparing characters with optional case folding and for converting decimal digit
 * characters to ints.
 */
package unnamed

import unnamed.CharUtils.Companion.digitOf

public fun Char.equalsIgnoreCase(other: Char, ignoreCase: Boolean): Boolean =
    when {
        this == other -> true
        // Compares uppercase forms, then the lowercase of those, so chars that fold only one way
        // still match.
        ignoreCase -> this.uppercaseChar() == other.uppercaseChar() ||
                      this.uppercaseChar().lowercaseChar() == other.uppercaseChar().lowercaseChar()
        else       -> false
    }


public fun Char.digitToInt(): Int {
    val digit = digitOf(this, 10)
    // digitOf signals a non-decimal char with a negative result.
    if (digit < 0) {
        throw IllegalArgumentException("Char $this is not a decimal digit")
    }
    return digit
}

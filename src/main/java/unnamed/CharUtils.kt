/*
 * Wraps java.lang.Character helpers as static functions for digit lookup, radix validation and a
 * blank-character test.
 */
package unnamed

open class CharUtils {
    companion object {
        @JvmStatic
        fun digitOf(char: Char, radix: Int): Int = Character.digit(char.code, radix)

        @JvmStatic
        fun checkRadix(radix: Int): Int {
            if (!IntRange(Character.MIN_RADIX, Character.MAX_RADIX).contains(radix)) {
                throw IllegalArgumentException("radix $radix was not in valid range ${IntRange(Character.MIN_RADIX, Character.MAX_RADIX)}")
            }
            return radix
        }

        // Counts both Java whitespace and Unicode space separators as blank.
        @JvmStatic
        fun isBlankChar(char: Char): Boolean {
            return Character.isWhitespace(char) || Character.isSpaceChar(char)
        }
    }
}

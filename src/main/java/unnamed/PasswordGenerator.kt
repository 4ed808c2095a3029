/*
 * Builds random passwords from up to four fixed character sets, drawing every character from one
 * SecureRandom object that all calls share.
 */
package unnamed

import java.security.SecureRandom

object PasswordGenerator {
    private const val LOWERCASE = "abcdefghijklmnopqrstuvwxyz"
    private const val UPPERCASE = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
    private const val DIGITS = "0123456789"
    private const val SYMBOLS = "()`!@#$%^&*_-+=|{}[]:;'<>,.?"
    private val random = SecureRandom()

    /** A password of the given length from the chosen character types, each of them used at least once. */
    fun generate(length: Int, lowercase: Boolean, uppercase: Boolean, digits: Boolean, symbols: Boolean): String {
        val sets = listOfNotNull(
            LOWERCASE.takeIf { lowercase },
            UPPERCASE.takeIf { uppercase },
            DIGITS.takeIf { digits },
            SYMBOLS.takeIf { symbols }
        )
        val all = sets.joinToString("")
        // One character from each chosen set is placed first so every chosen type appears, and the
        // rest come from all chosen sets joined. With length 3 and all four sets, the result still
        // has 4 characters.
        val chars = sets.map { it[random.nextInt(it.length)] }.toMutableList()
        while (chars.size < length) {
            chars.add(all[random.nextInt(all.length)])
        }
        // Shuffling moves those guaranteed characters out of the first positions.
        chars.shuffle(random)
        return chars.joinToString("")
    }
}

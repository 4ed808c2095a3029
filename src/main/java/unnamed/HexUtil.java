/*
 * Converts bytes to a lowercase hex string, two characters per byte.
 */
package unnamed;

public final class HexUtil {

    public static String toHex(byte[] bytes) {
        char[] chars = "0123456789abcdef".toCharArray();
        StringBuilder builder = new StringBuilder(2 * bytes.length);
        for (byte b : bytes) {
            // Example: byte -1 masks to 255, whose high and low nibbles are both 15, giving "ff".
            int i = b & 0xFF;
            builder.append(chars[i >> 4]).append(chars[i & 0xF]);
        }
        return builder.toString();
    }
}

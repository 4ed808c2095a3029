/*
 * Orders byte strings lexicographically by unsigned byte value, and when one is a prefix of the
 * other the shorter sorts first.
 */
package unnamed;

import java.util.Comparator;

public final class ByteStringComparator implements Comparator {
    @Override
    public final int compare(Object left, Object right) {
        ByteString a = (ByteString) left;
        ByteString b = (ByteString) right;
        ByteIterator leftBytes = a.iterator();
        ByteIterator rightBytes = b.iterator();
        while (leftBytes.hasNext() && rightBytes.hasNext()) {
            // Masking with 0xFF makes byte -1 compare as 255, so 0xFF sorts after 0x01.
            int c = Integer.valueOf(leftBytes.nextByte() & 0xFF).compareTo(Integer.valueOf(rightBytes.nextByte() & 0xFF));
            if (c != 0) {
                return c;
            }
        }
        return Integer.valueOf(a.size()).compareTo(Integer.valueOf(b.size()));
    }
}

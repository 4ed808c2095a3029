package unnamed;

import java.util.Comparator;

public final class ByteStringComparator implements Comparator {
    @Override
    public final int compare(Object left, Object right) {
        ByteString a = (ByteString) left;
        ByteString b = (ByteString) right;
        ByteIterator context = a.iterator();
        ByteIterator context2 = b.iterator();
        while (context.hasNext() && context2.hasNext()) {
            // Bytes compare unsigned, so 0x80 sorts after 0x7F.
            int c = Integer.valueOf(context.nextByte() & 0xFF).compareTo(Integer.valueOf(context2.nextByte() & 0xFF));
            if (c != 0) {
                return c;
            }
        }
        // When one string is a prefix of the other, the shorter sorts first, e.g. {1,2} before
        // {1,2,0}.
        return Integer.valueOf(a.size()).compareTo(Integer.valueOf(b.size()));
    }
}

package unnamed;

import libcore.io.Memory;

/**
 * VALUE is always 0, and getMemoryClass always returns libcore.io.Memory.
 */
public final class MemoryClassHolder {
    public static final int VALUE;

    static {
        VALUE = 0;
        // Resolves the Memory class when this holder is initialized.
        Class<Memory> memoryClass = Memory.class;
    }

    public static Class getMemoryClass() {
        return Memory.class;
    }
}

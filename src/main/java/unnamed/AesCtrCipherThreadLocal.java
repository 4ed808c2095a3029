/*
 * Keeps one AES/CTR/NoPadding Cipher per thread, created lazily by initialValue on that thread's
 * first get.
 */
package unnamed;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

public final class AesCtrCipherThreadLocal extends ThreadLocal {
    public static final Cipher newCipher() {
        try {
            return (Cipher) CryptoEngineFactory.CIPHER.getInstance("AES/CTR/NoPadding");
        } catch (GeneralSecurityException e) {
            // A failed cipher lookup is rethrown unchecked as an IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public final Object initialValue() {
        return newCipher();
    }
}

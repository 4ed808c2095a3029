// Stand-in for Tink subtle engine-factory types that the unreachable library fragments in package unnamed use; compile-only, not reached by the app.
package unnamed;

import java.security.GeneralSecurityException;
import java.security.Provider;

import javax.crypto.Cipher;

final class CryptoEngineFactory {
    static final CryptoEngineFactory CIPHER = new CryptoEngineFactory();
    /**
     * Uses only the JCE default provider order, while Tink's EngineFactory may try its preferred
     * providers first.
     */
    Object getInstance(String algorithm) throws GeneralSecurityException { return Cipher.getInstance(algorithm); }
}

interface CryptoEngineSource {
    Object getInstance(String algorithm, Provider provider) throws GeneralSecurityException;
}

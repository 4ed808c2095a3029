/*
 * Creates a KeyPairGenerator by algorithm name, from the given provider or, when it is null, from
 * the default provider lookup.
 */
package unnamed;

import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;

public final class KeyPairGeneratorFactory implements CryptoEngineSource {
    @Override
    public final Object getInstance(String name, Provider provider) throws NoSuchAlgorithmException {
        return provider == null ? KeyPairGenerator.getInstance(name) : KeyPairGenerator.getInstance(name, provider);
    }
}

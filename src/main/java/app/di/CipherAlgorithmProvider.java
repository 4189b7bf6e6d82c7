/*
 * Supplies CipherModule's cipher algorithm string on each get, and throws NullPointerException if
 * the module returns null.
 */
package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CipherAlgorithmProvider implements Factory<String> {
  public final CipherModule module;

  public CipherAlgorithmProvider(CipherModule module) {
    this.module = module;
  }

  @Override
  public String get() {
    // Always yields "AES". KeyStoreManagerProvider receives it as keyProvider.
    String algorithm = module.getCipherAlgorithm();
    Preconditions.checkNotNull(algorithm, "Cannot return null from a non-@Nullable @Provides method");
    return algorithm;
  }
}

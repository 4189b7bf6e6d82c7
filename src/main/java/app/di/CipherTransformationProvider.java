/*
 * Supplies CipherModule's cipher transformation string, which AppComponentImpl passes into
 * KeyStoreManagerProvider's secretProvider slot; a null from the module throws
 * NullPointerException.
 */
package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CipherTransformationProvider implements Factory<String> {
  public final CipherModule module;

  public CipherTransformationProvider(CipherModule module) {
    this.module = module;
  }

  @Override
  public String get() {
    // Every get() yields the same mode-and-padding string.
    String transformation = module.getCipherTransformation();
    Preconditions.checkNotNull(transformation, "Cannot return null from a non-@Nullable @Provides method");
    return transformation;
  }
}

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
    // Every get() yields this same mode-and-padding string; the module call only runs first.
    module.getCipherTransformation();
    Preconditions.checkNotNull("AES/CBC/PKCS5Padding", "Cannot return null from a non-@Nullable @Provides method");
    return "AES/CBC/PKCS5Padding";
  }
}

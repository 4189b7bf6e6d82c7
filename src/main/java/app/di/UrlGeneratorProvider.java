/*
 * Returns the result of ComponentModule.provideUrlGenerator on every get and throws
 * NullPointerException on null; AppComponentImpl does not cache it.
 */
package app.di;

import app.settings.UrlGenerator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class UrlGeneratorProvider implements Factory<UrlGenerator> {
  public final ComponentModule module;

  public UrlGeneratorProvider(ComponentModule module) {
    this.module = module;
  }

  @Override
  public UrlGenerator get() {
    UrlGenerator urlGenerator = module.provideUrlGenerator();
    Preconditions.checkNotNull(urlGenerator, "Cannot return null from a non-@Nullable @Provides method");
    return urlGenerator;
  }
}

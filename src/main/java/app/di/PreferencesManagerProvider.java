/*
 * Returns the result of AppModule.providePreferencesManager and throws NullPointerException on
 * null. AppComponentImpl does not cache this provider, so every get calls the module again.
 */
package app.di;

import app.settings.PreferencesManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PreferencesManagerProvider implements Factory<PreferencesManager> {
  public final AppModule module;

  public PreferencesManagerProvider(AppModule module) {
    this.module = module;
  }

  @Override
  public PreferencesManager get() {
    PreferencesManager preferencesManager = module.providePreferencesManager();
    Preconditions.checkNotNull(preferencesManager, "Cannot return null from a non-@Nullable @Provides method");
    return preferencesManager;
  }
}

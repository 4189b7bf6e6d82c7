/*
 * Returns the ConfigProvider from AppModule.provideUrlConfig and throws NullPointerException on
 * null; the module method runs on every get.
 */
package app.di;

import app.settings.ConfigProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SessionProvider implements Factory<ConfigProvider> {
  public final AppModule module;

  public SessionProvider(AppModule module) {
    this.module = module;
  }

  @Override
  public ConfigProvider get() {
    ConfigProvider config = module.provideUrlConfig();
    Preconditions.checkNotNull(config, "Cannot return null from a non-@Nullable @Provides method");
    return config;
  }
}

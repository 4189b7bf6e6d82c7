/*
 * Builds a ClockSync through AppModule.provideTotpClock, passing it a Context and a
 * PreferencesManager drawn from their providers on each get; a null result throws
 * NullPointerException. AppComponentImpl wraps this factory in DoubleCheck, so the build runs only
 * once there.
 */
package app.di;

import android.content.Context;

import app.settings.PreferencesManager;
import app.totp.ClockSync;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ClockSyncProvider implements Factory<ClockSync> {
  public final AppModule module;

  public final Provider<Context> contextProvider;

  public final Provider<PreferencesManager> storeProvider;

  public ClockSyncProvider(AppModule module, Provider<Context> contextProvider,
      Provider<PreferencesManager> storeProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.storeProvider = storeProvider;
  }

  @Override
  public ClockSync get() {
    ClockSync clockSync = module.provideTotpClock(contextProvider.get(), storeProvider.get());
    Preconditions.checkNotNull(clockSync, "Cannot return null from a non-@Nullable @Provides method");
    return clockSync;
  }
}

/*
 * Builds an OtpSource through AppModule.provideTotpGenerator from the event bus, the
 * DataRepository and the ClockSync, drawn in that order on each get; a null result throws
 * NullPointerException. All three inputs are cached in AppComponentImpl, so the OtpSource shares
 * them with the other services.
 */
package app.di;

import app.events.EventBus2;
import app.repository.DataRepository;
import app.totp.ClockSync;
import app.totp.OtpSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class OtpSourceProvider implements Factory<OtpSource> {
  public final AppModule module;

  public final Provider<EventBus2> eventBusProvider;

  public final Provider<DataRepository> dataRepositoryProvider;

  public final Provider<ClockSync> clockSyncProvider;

  public OtpSourceProvider(AppModule module, Provider<EventBus2> eventBusProvider,
      Provider<DataRepository> dataRepositoryProvider, Provider<ClockSync> clockSyncProvider) {
    this.module = module;
    this.eventBusProvider = eventBusProvider;
    this.dataRepositoryProvider = dataRepositoryProvider;
    this.clockSyncProvider = clockSyncProvider;
  }

  @Override
  public OtpSource get() {
    OtpSource otpSource = module.provideTotpGenerator(eventBusProvider.get(), dataRepositoryProvider.get(), clockSyncProvider.get());
    Preconditions.checkNotNull(otpSource, "Cannot return null from a non-@Nullable @Provides method");
    return otpSource;
  }
}

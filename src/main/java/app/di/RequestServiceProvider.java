package app.di;

import app.events.EventBus2;
import app.repository.DataRepository;
import app.totp.ClockSync;
import app.totp.OtpSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds the OTP source from the event bus, the repository and the clock sync.
 */
public final class RequestServiceProvider implements Factory<OtpSource> {
  public final AppModule module;

  public final Provider<EventBus2> cacheProvider;

  public final Provider<DataRepository> configProvider;

  public final Provider<ClockSync> keyProvider;

  public RequestServiceProvider(AppModule module, Provider<EventBus2> cacheProvider,
      Provider<DataRepository> configProvider, Provider<ClockSync> keyProvider) {
    this.module = module;
    this.cacheProvider = cacheProvider;
    this.configProvider = configProvider;
    this.keyProvider = keyProvider;
  }

  @Override
  public OtpSource get() {
    // Arguments go in provideTotpGenerator order: bus, repository, clock. DoubleCheck in the
    // component means one instance per component. A null result throws.
    OtpSource otpSource = module.provideTotpGenerator(cacheProvider.get(), configProvider.get(), keyProvider.get());
    Preconditions.checkNotNull(otpSource, "Cannot return null from a non-@Nullable @Provides method");
    return otpSource;
  }
}

/*
 * Dagger factory in which each get() pulls a context and an OTP source from their providers and
 * passes them to the view model constructor. Whether those two inputs are shared is decided where
 * their providers are built.
 */
package app.authcode;

import android.content.Context;

import app.totp.OtpSource;

import au.gov.welsarix.centrelink.mygovauthenticator.viewmodels.AuthCodeViewModel;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a new AuthCodeViewModel on every get().
 */
public final class AuthCodeViewModelProvider implements Factory<AuthCodeViewModel> {
  public final Provider<Context> contextProvider;

  public final Provider<OtpSource> otpSourceProvider;

  public AuthCodeViewModelProvider(Provider<Context> contextProvider,
      Provider<OtpSource> otpSourceProvider) {
    this.contextProvider = contextProvider;
    this.otpSourceProvider = otpSourceProvider;
  }

  @Override
  public AuthCodeViewModel get() {
    return new AuthCodeViewModel(contextProvider.get(), otpSourceProvider.get());
  }
}

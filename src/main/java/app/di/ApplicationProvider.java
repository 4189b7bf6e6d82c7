/*
 * Supplies the Application held in AppModule's application field, and throws NullPointerException
 * through Preconditions.checkNotNull when that field is null.
 */
package app.di;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationProvider implements Factory<Application> {
  public final AppModule module;

  public ApplicationProvider(AppModule module) {
    this.module = module;
  }

  @Override
  public Application get() {
    Application application = module.application;
    Preconditions.checkNotNull(application, "Cannot return null from a non-@Nullable @Provides method");
    return application;
  }
}

package app.di;

import app.auth.menu.EventHandler;
import app.events.EventBus2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds the event handler from the event bus. The component scopes it with DoubleCheck, so every
 * ViewModel that asks shares one handler. A null result throws.
 */
public final class CodeGeneratorProvider implements Factory<EventHandler> {
  public final ComponentModule networkModule;

  public final Provider<EventBus2> cacheProvider;

  public CodeGeneratorProvider(ComponentModule networkModule,
      Provider<EventBus2> cacheProvider) {
    this.networkModule = networkModule;
    this.cacheProvider = cacheProvider;
  }

  @Override
  public EventHandler get() {
    EventHandler eventHandler = networkModule.provideEventHandler(cacheProvider.get());
    Preconditions.checkNotNull(eventHandler, "Cannot return null from a non-@Nullable @Provides method");
    return eventHandler;
  }
}

/*
 * Builds an EventHandler through ComponentModule from the event bus drawn on each get, and rejects
 * a null result with NullPointerException. AppComponentImpl caches both the handler and the bus,
 * so the handler uses the same bus as the other services.
 */
package app.di;

import app.auth.menu.EventHandler;
import app.events.EventBus2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EventHandlerProvider implements Factory<EventHandler> {
  public final ComponentModule module;

  public final Provider<EventBus2> eventBusProvider;

  public EventHandlerProvider(ComponentModule module,
      Provider<EventBus2> eventBusProvider) {
    this.module = module;
    this.eventBusProvider = eventBusProvider;
  }

  @Override
  public EventHandler get() {
    EventHandler eventHandler = module.provideEventHandler(eventBusProvider.get());
    Preconditions.checkNotNull(eventHandler, "Cannot return null from a non-@Nullable @Provides method");
    return eventHandler;
  }
}

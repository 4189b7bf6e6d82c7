package app.events.di;

import app.events.EventBus2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Hands out the module's event bus. The component scopes it, so the whole app shares one bus.
 */
public final class EventBusProvider implements Factory<EventBus2> {
  public final EventModule module;

  public EventBusProvider(EventModule module) {
    this.module = module;
  }

  @Override
  public EventBus2 get() {
    EventBus2 eventBus = module.provideEventBus();
    Preconditions.checkNotNull(eventBus, "Cannot return null from a non-@Nullable @Provides method");
    return eventBus;
  }
}

/*
 * Supplies the event bus, building a new Guava-backed adapter on each call.
 */
package app.events.di

import app.events.EventBus2
import app.events.GuavaEventBusAdapter
import dagger.Module
import dagger.Provides

@Module
class EventModule {
    @Provides
    fun provideEventBus(): EventBus2 = GuavaEventBusAdapter()
}

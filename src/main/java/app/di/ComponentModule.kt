/*
 * Binds the URL generator to a fixed server configuration class, and the menu event handler to a
 * navigation handler built on the shared event bus.
 */
package app.di

import app.auth.menu.EventHandler
import app.auth.menu.NavigationMenuHandler
import app.events.EventBus2
import app.settings.MyGovServerConfig
import app.settings.UrlGenerator
import dagger.Module
import dagger.Provides

@Module
class ComponentModule {
    @Provides
    fun provideUrlGenerator(): UrlGenerator  = MyGovServerConfig()
    @Provides
    fun provideEventHandler(eventBus: EventBus2): EventHandler = NavigationMenuHandler(eventBus)
}

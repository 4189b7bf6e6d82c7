/*
 * Groups an event bus and a license into one read-only holder.
 */
package app.authcode

import app.auth.model2.License
import app.events.EventBus2

class ViewModelDependencies(
    val eventBus : EventBus2,
    @JvmField val license : License
)

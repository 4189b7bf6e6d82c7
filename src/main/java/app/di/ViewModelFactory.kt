/*
 * Looks up a provider for the requested class, first by exact key and then by scanning for any
 * registered class assignable to it. The instance it makes is stored under the requested class
 * name. For example, asking for Base when only Child is registered uses Child's provider and
 * caches the result under Base's name. Unknown classes throw IllegalArgumentException, and
 * failures inside the provider are wrapped in RuntimeException.
 */
package app.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Provider

/**
 * Creates view models and caches them by class name
 */
internal class ViewModelFactory(private val creators: Map<Class<out ViewModel>, Provider<ViewModel>>) :
        ViewModelProvider.Factory {

    /**
     * Lives as long as this factory, so each class name yields one instance per factory.
     */
    private val viewModels = mutableMapOf<String, ViewModel>()

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {

        if (viewModels.containsKey(modelClass.name)) {
            return viewModels[modelClass.name] as T
        }

        var creator = creators[modelClass]
        if (creator == null) {
            // no exact match, look for a registered subclass
            for ((key, value) in creators) {
                if (modelClass.isAssignableFrom(key)) {
                    creator = value
                    break
                }
            }
        }
        if (creator == null) {
            throw IllegalArgumentException("Unknown model class $modelClass")
        }
        try {
            val viewModel = creator.get()
            viewModels[modelClass.name] = viewModel
            return viewModel as T
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }
}

/*
 * Dagger factory for the code generator view model. Each get() reads a context, the metadata
 * repository, the menu event handler and the event bus from their providers, and hands them to the
 * constructor in that order.
 */
package app.authcode;

import android.content.Context;

import app.auth.menu.EventHandler;
import app.auth.metadata.AuthAppRepository;
import app.events.EventBus2;

import au.gov.welsarix.centrelink.mygovauthenticator.viewmodels.MyGovCodeGeneratorViewModel;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a new MyGovCodeGeneratorViewModel on every get().
 */
public final class CodeGeneratorViewModelProvider implements Factory<MyGovCodeGeneratorViewModel> {
  public final Provider<Context> contextProvider;

  public final Provider<AuthAppRepository> repositoryProvider;

  public final Provider<EventHandler> menuHandlerProvider;

  public final Provider<EventBus2> eventBusProvider;

  public CodeGeneratorViewModelProvider(Provider<Context> contextProvider,
      Provider<AuthAppRepository> repositoryProvider, Provider<EventHandler> menuHandlerProvider,
      Provider<EventBus2> eventBusProvider) {
    this.contextProvider = contextProvider;
    this.repositoryProvider = repositoryProvider;
    this.menuHandlerProvider = menuHandlerProvider;
    this.eventBusProvider = eventBusProvider;
  }

  @Override
  public MyGovCodeGeneratorViewModel get() {
    // All four arguments have different types, so a wrong order fails to compile rather than
    // silently passing one dependency in the slot of another.
    return new MyGovCodeGeneratorViewModel(contextProvider.get(), repositoryProvider.get(),
        menuHandlerProvider.get(), eventBusProvider.get());
  }
}

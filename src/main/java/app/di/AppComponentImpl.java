/*
 * Wires the application's object graph out of Dagger provider classes. The Builder collects the
 * modules and fills in a default for every one except AppModule. Its build method then passes the
 * Builder to the private constructor. The constructor creates one provider per dependency, and
 * each provider is given the providers it needs. Providers wrapped in DoubleCheck.provider cache
 * their first instance, so most services are shared, while the rest call their module again on
 * every get. The two view model providers are gathered into a class-keyed map that feeds the
 * cached view model factory.
 */
package app.di;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import au.gov.welsarix.centrelink.mygovauthenticator.viewmodels.AuthCodeViewModel;
import au.gov.welsarix.centrelink.mygovauthenticator.viewmodels.MyGovCodeGeneratorViewModel;

import app.auth.di.NetworkModule;
import app.auth.di.HttpClientProvider;
import app.auth.menu.EventHandler;
import app.auth.metadata.AuthAppRepository;
import app.auth.metadata.AuthAppRepositoryFactory;
import app.auth.metadata.AuthAppRepositoryProvider;
import app.auth.webview.WebClientFactory;
import app.authcode.AuthCodeViewModelProvider;
import app.authcode.CodeGeneratorViewModelProvider;
import app.events.EventBus2;
import app.events.di.EventBusProvider;
import app.events.di.EventModule;
import app.keystore.KeyStoreManager;
import app.repository.DataRepository;
import app.settings.ConfigProvider;
import app.settings.PreferencesManager;
import app.settings.UrlGenerator;
import app.totp.ClockSync;
import app.totp.NetworkTimeFetcher;
import app.totp.OtpSource;

import dagger.internal.DoubleCheck;
import dagger.internal.MapProviderFactory;

import okhttp3.OkHttpClient;

import java.util.Map;

import javax.inject.Provider;

 public final class AppComponentImpl implements AppComponent {
        public Provider<EventBus2> eventBusProvider;

        /**
         * Declared as Provider<Context> even though it wraps an ApplicationProvider, which is why
         * the constructor uses a raw cast.
         */
        public Provider<Context> applicationProvider;

        public Provider<PreferencesManager> preferencesManagerProvider;

        public Provider<ClockSync> clockSyncProvider;

        public Provider<OkHttpClient> httpClientProvider;
        public Provider<UrlGenerator> urlGeneratorProvider;

        public Provider<NetworkTimeFetcher> networkTimeFetcherProvider;

        public Provider<String> cipherAlgorithmProvider;

        public Provider<String> cipherTransformationProvider;

        public Provider<KeyStoreManager> keyStoreManagerProvider;

        public Provider<DataRepository> dataRepositoryProvider;

        /**
         * Filled by SessionProvider, which returns the ConfigProvider from
         * AppModule.provideUrlConfig.
         */
        public Provider<ConfigProvider> sessionProvider;

        public Provider<AuthAppRepository> authAppRepositoryProvider;

        public Provider<EventHandler> eventHandlerProvider;

        public Provider<MyGovCodeGeneratorViewModel> myGovCodeGeneratorViewModelProvider;

        public Provider<OtpSource> otpSourceProvider;

        public Provider<AuthCodeViewModel> authCodeViewModelProvider;

        /**
         * Holds two entries keyed by view model class; the values are providers, not view model
         * instances.
         */
        public Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> viewModelMapProvider;

        public Provider<ViewModelFactory> viewModelFactoryProvider;

        /**
         * These four fields hold the same module instances the builder held, kept after
         * construction.
         */
        public AppModule appModule;

        public WebClientFactory webClientFactory;

        public NetworkModule networkModule;

        public ComponentModule componentModule;

        /**
         * Assignment order matters: each provider receives fields assigned earlier, so moving a
         * line above its dependencies would pass null providers in. Wrapping a provider with
         * DoubleCheck.provider caches the first instance for the component's lifetime. Unwrapped
         * providers (preferences, HTTP client, URL generator, cipher strings, config and both view
         * models) call their module or constructor again on each get.
         */
        @SuppressWarnings({"unchecked", "rawtypes"})
        private AppComponentImpl(Builder builder) {
            this.eventBusProvider = DoubleCheck.provider(new EventBusProvider(builder.eventModule));
            // The raw cast is needed because Factory<Application> is not a Provider<Context> under
            // Java generics, even though an Application is a Context.
            this.applicationProvider = DoubleCheck.provider((Provider) new ApplicationProvider(builder.appModule));
            this.preferencesManagerProvider = new PreferencesManagerProvider(builder.appModule);
            // ClockSync is cached, so the uncached preferences provider is asked for a
            // PreferencesManager only once on its behalf.
            this.clockSyncProvider = DoubleCheck.provider(new ClockSyncProvider(
                    builder.appModule, this.applicationProvider, this.preferencesManagerProvider));
            this.httpClientProvider = new HttpClientProvider(builder.networkModule);
            this.urlGeneratorProvider = new UrlGeneratorProvider(builder.componentModule);
            this.networkTimeFetcherProvider = DoubleCheck.provider(new NetworkTimeFetcherProvider(
                    builder.appModule,
                    this.httpClientProvider,
                    this.urlGeneratorProvider));
            this.cipherAlgorithmProvider = new CipherAlgorithmProvider(builder.cipherModule);
            this.cipherTransformationProvider = new CipherTransformationProvider(builder.cipherModule);
            // The algorithm provider fills KeyStoreManagerProvider's keyProvider slot and the
            // transformation provider fills its secretProvider slot, following the argument order.
            this.keyStoreManagerProvider =
                    DoubleCheck.provider(
                            new KeyStoreManagerProvider(
                                    builder.cipherModule,
                                    this.applicationProvider,
                                    this.preferencesManagerProvider,
                                    this.cipherAlgorithmProvider,
                                    this.cipherTransformationProvider));
            this.dataRepositoryProvider =
                    DoubleCheck.provider(
                            new DataRepositoryProvider(
                                    builder.repositoryModule, this.preferencesManagerProvider, this.keyStoreManagerProvider));
            this.sessionProvider = new SessionProvider(builder.appModule);
            // Every one of the providers it takes is assigned above; the resulting repository is
            // cached and shared with the code-generator view model.
            this.authAppRepositoryProvider =
                    DoubleCheck.provider(
                            new AuthAppRepositoryProvider(
                                    builder.authAppRepositoryFactory,
                                    clockSyncProvider,
                                    networkTimeFetcherProvider,
                                    httpClientProvider,
                                    preferencesManagerProvider,
                                    urlGeneratorProvider,
                                    dataRepositoryProvider, keyStoreManagerProvider, sessionProvider));
            this.eventHandlerProvider =
                    DoubleCheck.provider(new EventHandlerProvider(builder.componentModule, eventBusProvider));
            // Not cached, so each get goes back through CodeGeneratorViewModelProvider, while the
            // repository, event handler and event bus it uses are the cached ones.
            this.myGovCodeGeneratorViewModelProvider = new CodeGeneratorViewModelProvider(
                    applicationProvider, authAppRepositoryProvider, eventHandlerProvider, eventBusProvider);

            // The OtpSource reuses the same cached event bus, data repository and clock sync as
            // the other services.
            this.otpSourceProvider = DoubleCheck.provider(
                            new OtpSourceProvider(builder.appModule, eventBusProvider, dataRepositoryProvider, clockSyncProvider));
            this.authCodeViewModelProvider = new AuthCodeViewModelProvider(applicationProvider, otpSourceProvider);
            // Capacity 2 matches the two entries; each provider is cast raw so it fits the
            // Provider<ViewModel> value type.
            this.viewModelMapProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(2)
                    .put(MyGovCodeGeneratorViewModel.class, (Provider) myGovCodeGeneratorViewModelProvider)
                    .put(AuthCodeViewModel.class, (Provider) authCodeViewModelProvider)
                    .build();
            // The factory is cached, so the map provider is read once, on the factory's first get.
            this.viewModelFactoryProvider = DoubleCheck.provider(new ViewModelFactoryProvider(viewModelMapProvider));
            this.appModule = builder.appModule;
            this.webClientFactory = builder.webClientFactory;
            this.networkModule = builder.networkModule;
            this.componentModule = builder.componentModule;
        }

         
        /**
         * This is the only way to get a Builder, because its constructor is private.
         */
        public static Builder builder() {
                return new Builder();
        }

        /**
         * Every module field is public and may be assigned directly; only appModule has a
         * null-checked setter.
         */
        public static final class Builder {
                public EventModule eventModule;

                public AppModule appModule;

                public NetworkModule networkModule;

                public ComponentModule componentModule;

                public AuthAppRepositoryFactory authAppRepositoryFactory;

                public CipherModule cipherModule;

                public RepositoryModule repositoryModule;

                public WebClientFactory webClientFactory;

                private Builder() {
                }

                /**
                 * Rejects null straight away with NullPointerException instead of waiting for
                 * build.
                 */
                public AppComponentImpl.Builder appModule(AppModule appModule) {
                        if (appModule == null) {
                                throw new NullPointerException();
                        }
                        this.appModule = appModule;
                        return this;
                }

                /**
                 * AppModule is the only required module: if it is missing, build throws
                 * IllegalStateException naming the class. Any other null module is replaced by a
                 * new default instance before the component is constructed.
                 */
                public AppComponent build() {
                        if (eventModule == null) {
                                this.eventModule = new EventModule();
                        }
                        if (appModule == null) {
                                throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
                        }
                        if (networkModule == null) {
                                this.networkModule = new NetworkModule();
                        }
                        if (componentModule == null) {
                                this.componentModule = new ComponentModule();
                        }
                        if (authAppRepositoryFactory == null) {
                                this.authAppRepositoryFactory = new AuthAppRepositoryFactory();
                        }
                        if (cipherModule == null) {
                                this.cipherModule = new CipherModule();
                        }
                        if (repositoryModule == null) {
                                this.repositoryModule = new RepositoryModule();
                        }
                        if (webClientFactory == null) {
                                this.webClientFactory = new WebClientFactory();
                        }
                        return new AppComponentImpl(this);
                }
        }

}

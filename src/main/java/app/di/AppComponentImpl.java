package app.di;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import au.gov.welsarix.centrelink.mygovauthenticator.viewmodels.AuthCodeViewModel;
import au.gov.welsarix.centrelink.mygovauthenticator.viewmodels.MyGovCodeGeneratorViewModel;

import app.auth.di.NetworkModule;
import app.auth.di.WebClientProvider;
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

 /**
  * Object graph for the app. Providers wrapped in DoubleCheck hand out one instance for the life
  * of this component. The rest build a new object on every get().
  */
 public final class AppComponentImpl implements AppComponent {
        public Provider<EventBus2> cacheProvider;

        public Provider<Context> applicationProvider;

        public Provider<PreferencesManager> preferencesManagerProvider;

        public Provider<ClockSync> clockSyncProvider;

        public Provider<OkHttpClient> webClientProvider;
        public Provider<UrlGenerator> secureStoreProvider;

        public Provider<NetworkTimeFetcher> apiClientProvider;

        public Provider<String> cipherAlgorithmProvider;

        public Provider<String> cipherTransformationProvider;

        public Provider<KeyStoreManager> keyStoreManagerProvider;

        public Provider<DataRepository> DataRepositoryProvider;

        public Provider<ConfigProvider> sessionProvider;

        public Provider<AuthAppRepository> authAppRepositoryProvider;

        public Provider<EventHandler> eventHandlerProvider;

        public Provider<MyGovCodeGeneratorViewModel> myGovCodeGeneratorViewModelProvider;

        public Provider<OtpSource> otpSourceProvider;

        public Provider<AuthCodeViewModel> authCodeViewModelProvider;

        public Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> viewModelMapProvider;

        public Provider<ViewModelFactory> viewModelFactoryProvider;

        public AppModule appModule;

        public WebClientFactory activityModule;

        public NetworkModule fragmentModule;

        public ComponentModule networkModule;

        @SuppressWarnings({"unchecked", "rawtypes"})
        private AppComponentImpl(Builder builder) {
            this.cacheProvider = DoubleCheck.provider(new EventBusProvider(builder.cacheModule));
            // A raw cast lets the Application factory serve as Provider<Context>. Generics are
            // invariant, but an Application is a Context.
            this.applicationProvider = DoubleCheck.provider((Provider) new ApplicationProvider(builder.appModule));
            // Not scoped, so every dependent triggers a fresh providePreferencesManager call.
            this.preferencesManagerProvider = new KeyStoreProvider(builder.appModule);
            this.clockSyncProvider = DoubleCheck.provider(new ServiceProvider(
                    builder.appModule, this.applicationProvider, this.preferencesManagerProvider));
            // The web client, URL generator, cipher strings and session config are unscoped as
            // well.
            this.webClientProvider = new WebClientProvider(builder.fragmentModule);
            this.secureStoreProvider = new SecureStoreProvider(builder.networkModule);
            this.apiClientProvider = DoubleCheck.provider(new CryptoManagerProvider(
                    builder.appModule,
                    this.webClientProvider,
                    this.secureStoreProvider));
            this.cipherAlgorithmProvider = new CipherAlgorithmProvider(builder.sessionModule);
            this.cipherTransformationProvider = new CipherTransformationProvider(builder.sessionModule);
            // The algorithm goes before the transformation. Swapping them still compiles because
            // both are Provider<String>.
            this.keyStoreManagerProvider =
                    DoubleCheck.provider(
                            new StorageProvider(
                                    builder.sessionModule,
                                    this.applicationProvider,
                                    this.preferencesManagerProvider,
                                    this.cipherAlgorithmProvider,
                                    this.cipherTransformationProvider));
            this.DataRepositoryProvider =
                    DoubleCheck.provider(
                            new AuthRepositoryProvider(
                                    builder.viewModelModule, this.preferencesManagerProvider, this.keyStoreManagerProvider));
            this.sessionProvider = new SessionProvider(builder.appModule);
            // Depends on nearly every earlier provider, so it must stay after all of them.
            this.authAppRepositoryProvider =
                    DoubleCheck.provider(
                            new AuthAppRepositoryProvider(
                                    builder.storageModule,
                                    clockSyncProvider,
                                    apiClientProvider,
                                    webClientProvider,
                                    preferencesManagerProvider,
                                    secureStoreProvider,
                                    DataRepositoryProvider, keyStoreManagerProvider, sessionProvider));
            this.eventHandlerProvider =
                    DoubleCheck.provider(new CodeGeneratorProvider(builder.networkModule, cacheProvider));
            // ViewModel providers stay unscoped, so each request creates a new ViewModel.
            this.myGovCodeGeneratorViewModelProvider = new CodeGeneratorViewModelProvider(
                    applicationProvider, authAppRepositoryProvider, eventHandlerProvider, cacheProvider);

            this.otpSourceProvider = DoubleCheck.provider(
                            new RequestServiceProvider(builder.appModule, cacheProvider, DataRepositoryProvider, clockSyncProvider));
            this.authCodeViewModelProvider = new AuthCodeViewModelProvider(applicationProvider, otpSourceProvider);
            // Keyed by ViewModel class, with capacity 2 for the two entries.
            this.viewModelMapProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(2)
                    .put(MyGovCodeGeneratorViewModel.class, (Provider) myGovCodeGeneratorViewModelProvider)
                    .put(AuthCodeViewModel.class, (Provider) authCodeViewModelProvider)
                    .build();
            this.viewModelFactoryProvider = DoubleCheck.provider(new ViewModelFactoryProvider(viewModelMapProvider));
            // Kept as fields after wiring. The providers above already hold their own module
            // references.
            this.appModule = builder.appModule;
            this.activityModule = builder.activityModule;
            this.fragmentModule = builder.fragmentModule;
            this.networkModule = builder.networkModule;
        }

         
        public static Builder builder() {
                return new Builder();
        }

        /**
         * Only appModule has a setter. Every other module falls back to a fresh default instance
         * in build().
         */
        public static final class Builder {
                public EventModule cacheModule;

                public AppModule appModule;

                public NetworkModule fragmentModule;

                public ComponentModule networkModule;

                public AuthAppRepositoryFactory storageModule;

                public CipherModule sessionModule;

                public RepositoryModule viewModelModule;

                public WebClientFactory activityModule;

                private Builder() {
                }

                public AppComponentImpl.Builder appModule(AppModule appModule) {
                        // Null is rejected when set rather than later in build().
                        if (appModule == null) {
                                throw new NullPointerException();
                        }
                        this.appModule = appModule;
                        return this;
                }

                public AppComponent build() {
                        if (cacheModule == null) {
                                this.cacheModule = new EventModule();
                        }
                        // AppModule has no default because it carries the application, so build()
                        // fails without it.
                        if (appModule == null) {
                                throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
                        }
                        if (fragmentModule == null) {
                                this.fragmentModule = new NetworkModule();
                        }
                        if (networkModule == null) {
                                this.networkModule = new ComponentModule();
                        }
                        if (storageModule == null) {
                                this.storageModule = new AuthAppRepositoryFactory();
                        }
                        if (sessionModule == null) {
                                this.sessionModule = new CipherModule();
                        }
                        if (viewModelModule == null) {
                                this.viewModelModule = new RepositoryModule();
                        }
                        if (activityModule == null) {
                                this.activityModule = new WebClientFactory();
                        }
                        return new AppComponentImpl(this);
                }
        }

}

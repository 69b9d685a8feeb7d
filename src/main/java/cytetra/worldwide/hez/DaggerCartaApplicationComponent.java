/*
 * Wires the app's object graph: one top-level component built from a CartaModule, plus one small
 * subcomponent per activity type. The component creates all of its providers once in initialize.
 * inject then hands the application members built from a dispatching injector, which picks the
 * subcomponent builder matching an activity's class. Each subcomponent, once seeded with its
 * activity, builds a members injector from the outer component's sound, image and score providers
 * and fills that activity's fields. Context is memoized with DoubleCheck and shared by the three
 * providers that take it; the other providers are not wrapped here.
 */
package cytetra.worldwide.hez;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.images.ImageManager;

import dagger.MembersInjector;
import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;

import java.util.Map;

import javax.inject.Provider;

/**
 * An instance can only come from builder().cartaModule(...).build(), because the constructor is
 * private. Every provider field below is set once inside initialize and only read afterwards.
 */
public final class DaggerCartaApplicationComponent implements CartaApplicationComponent {
    /**
     * Providers of AndroidInjector factories, one per activity type, in the order Main, Hez,
     * HezRealTime, Ronda, RondaRealTime. Each one is the same object as the matching subcomponent
     * builder provider, only retyped.
     */
    private Provider<AndroidInjector.Factory<? extends Activity>>
            bindAndroidInjectorFactoryProvider;

    private Provider<AndroidInjector.Factory<? extends Activity>>
            bindAndroidInjectorFactoryProvider2;

    private Provider<AndroidInjector.Factory<? extends Activity>>
            bindAndroidInjectorFactoryProvider3;

    private Provider<AndroidInjector.Factory<? extends Activity>>
            bindAndroidInjectorFactoryProvider4;

    private Provider<AndroidInjector.Factory<? extends Activity>>
            bindAndroidInjectorFactoryProvider5;

    /**
     * Built from the dispatching-injector provider and used only by inject(CartaApplication).
     */
    private MembersInjector<CartaApplication> cartaApplicationMembersInjector;

    /**
     * Provides a DispatchingAndroidInjector whose lookup table is
     * mapOfClassOfAndProviderOfFactoryOfProvider.
     */
    private Provider<DispatchingAndroidInjector<Activity>> dispatchingAndroidInjectorProvider;

    /**
     * Returns a new HezActivitySubcomponentBuilder on each get(), so no seeded activity carries
     * over from one injection to the next.
     */
    private Provider<CartaApplicationModule_ContributeHezActivityInjector.HezActivitySubcomponent.Builder>
            hezActivitySubcomponentBuilderProvider;

    private Provider<CartaApplicationModule_ContributeHezRealTimeActivityInjector
            .HezRealTimeActivitySubcomponent.Builder>
            hezRealTimeActivitySubcomponentBuilderProvider;

    private Provider<CartaApplicationModule_ContributeMainActivityInjector.MainActivitySubcomponent.Builder>
            mainActivitySubcomponentBuilderProvider;

    /**
     * Maps each of the five activity classes to the provider of its subcomponent builder. An
     * activity class that is not a key here has no entry to dispatch to.
     */
    private Provider<Map<Class<? extends Activity>, Provider<AndroidInjector.Factory<? extends Activity>>>>
            mapOfClassOfAndProviderOfFactoryOfProvider;

    /**
     * Memoized by DoubleCheck: the first get() asks the module factory once, and every later get()
     * returns that same Context.
     */
    private Provider<Context> provideContextProvider;

    /**
     * Like the sound and score providers below, this one is not wrapped in DoubleCheck here.
     * Whether repeated get() calls yield one shared object is therefore up to the module factory,
     * not this component.
     */
    private Provider<ImageManager> provideImageManagerProvider;

    private Provider<SoundManager> provideSoundManagerProvider;

    private Provider<UserScore> provideUserScoreProvider;

    private Provider<CartaApplicationModule_ContributeRondaActivityInjector.RondaActivitySubcomponent.Builder>
            rondaActivitySubcomponentBuilderProvider;

    private Provider<CartaApplicationModule_ContributeRondaRealTimeActivityInjector
            .RondaRealTimeActivitySubcomponent.Builder>
            rondaRealTimeActivitySubcomponentBuilderProvider;

    /**
     * Reached only through Builder.build(), which has already checked that cartaModule is set.
     */
    private DaggerCartaApplicationComponent(Builder builder) {
        // The assert runs only when Java assertions are enabled. On the build() path the builder
        // is never null anyway, since build() passes itself.
        assert builder != null;
        initialize(builder);
    }

    /**
     * Starting point for creating the component; the returned Builder needs a CartaModule before
     * build() succeeds.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Sets every provider field, and the order matters. Each builder provider comes before its
     * retyped alias, all five aliases before the map, the map before the dispatching injector, and
     * that before the application's members injector. The Context provider also comes before the
     * three providers that take it; reordering would pass a still-null field into a create call.
     * The raw Provider casts are what the unchecked suppression covers.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final Builder builder) {
        // An anonymous Factory whose get() builds a fresh builder on every call. It reads no
        // fields, so its position among the steps is free.
        this.mainActivitySubcomponentBuilderProvider =
                new dagger.internal.Factory<CartaApplicationModule_ContributeMainActivityInjector.MainActivitySubcomponent.Builder>() {
                    @Override
                    public CartaApplicationModule_ContributeMainActivityInjector.MainActivitySubcomponent.Builder
                    get() {
                        return new MainActivitySubcomponentBuilder();
                    }
                };

        // The double raw cast lets a Provider of the subcomponent Builder be stored as a Provider
        // of AndroidInjector.Factory. Nothing is converted: the alias and the original are one
        // object.
        this.bindAndroidInjectorFactoryProvider =
                (Provider)
                        ((Provider) mainActivitySubcomponentBuilderProvider);

        // Same pattern for HezActivity: a new builder per get(), then retyped below so it can go
        // into the map.
        this.hezActivitySubcomponentBuilderProvider =
                new dagger.internal.Factory<CartaApplicationModule_ContributeHezActivityInjector.HezActivitySubcomponent.Builder>() {
                    @Override
                    public CartaApplicationModule_ContributeHezActivityInjector.HezActivitySubcomponent.Builder
                    get() {
                        return new HezActivitySubcomponentBuilder();
                    }
                };

        this.bindAndroidInjectorFactoryProvider2 =
                (Provider)
                        ((Provider) hezActivitySubcomponentBuilderProvider);

        this.hezRealTimeActivitySubcomponentBuilderProvider =
                new dagger.internal.Factory<CartaApplicationModule_ContributeHezRealTimeActivityInjector
                        .HezRealTimeActivitySubcomponent.Builder>() {
                    @Override
                    public CartaApplicationModule_ContributeHezRealTimeActivityInjector
                            .HezRealTimeActivitySubcomponent.Builder
                    get() {
                        return new HezRealTimeActivitySubcomponentBuilder();
                    }
                };

        this.bindAndroidInjectorFactoryProvider3 =
                (Provider)
                        ((Provider) hezRealTimeActivitySubcomponentBuilderProvider);

        this.rondaActivitySubcomponentBuilderProvider =
                new dagger.internal.Factory<CartaApplicationModule_ContributeRondaActivityInjector.RondaActivitySubcomponent.Builder>() {
                    @Override
                    public CartaApplicationModule_ContributeRondaActivityInjector.RondaActivitySubcomponent.Builder
                    get() {
                        return new RondaActivitySubcomponentBuilder();
                    }
                };

        this.bindAndroidInjectorFactoryProvider4 =
                (Provider)
                        ((Provider) rondaActivitySubcomponentBuilderProvider);

        this.rondaRealTimeActivitySubcomponentBuilderProvider =
                new dagger.internal.Factory<CartaApplicationModule_ContributeRondaRealTimeActivityInjector
                        .RondaRealTimeActivitySubcomponent.Builder>() {
                    @Override
                    public CartaApplicationModule_ContributeRondaRealTimeActivityInjector
                            .RondaRealTimeActivitySubcomponent.Builder
                    get() {
                        return new RondaRealTimeActivitySubcomponentBuilder();
                    }
                };

        this.bindAndroidInjectorFactoryProvider5 =
                (Provider)
                        ((Provider) rondaRealTimeActivitySubcomponentBuilderProvider);

        // The 5 passed to builder is the number of entries put below. Keys are exact activity
        // classes: for example, a HezRealTimeActivity is served by
        // bindAndroidInjectorFactoryProvider3, and thus by a new
        // HezRealTimeActivitySubcomponentBuilder.
        this.mapOfClassOfAndProviderOfFactoryOfProvider =
                MapProviderFactory.<Class<? extends Activity>, AndroidInjector.Factory<? extends Activity>>builder(5)
                        .put(MainActivity.class, bindAndroidInjectorFactoryProvider)
                        .put(HezActivity.class, bindAndroidInjectorFactoryProvider2)
                        .put(HezRealTimeActivity.class, bindAndroidInjectorFactoryProvider3)
                        .put(RondaActivity.class, bindAndroidInjectorFactoryProvider4)
                        .put(RondaRealTimeActivity.class, bindAndroidInjectorFactoryProvider5)
                        .build();

        // Wraps the map so the dispatching injector can look up an activity's factory provider by
        // class when injection is requested.
        this.dispatchingAndroidInjectorProvider =
                DispatchingAndroidInjector_Factory.create(mapOfClassOfAndProviderOfFactoryOfProvider);

        // Must come after the dispatching provider exists, because create receives that provider
        // directly rather than a value.
        this.cartaApplicationMembersInjector =
                CartaApplication_MembersInjector.create(dispatchingAndroidInjectorProvider);

        // Builder.build() has already rejected a null cartaModule, so the module factory here
        // always receives a module.
        this.provideContextProvider =
                DoubleCheck.provider(CartaModule_ProvideContextFactory.create(builder.cartaModule));

        // Takes the shared memoized Context provider, so sound, image and score all draw their
        // Context from one source.
        this.provideSoundManagerProvider =
                CartaModule_ProvideSoundManagerFactory.create(
                        builder.cartaModule, provideContextProvider);

        this.provideImageManagerProvider =
                CartaModule_ProvideImageManagerFactory.create(
                        builder.cartaModule, provideContextProvider);

        // Nothing later in this method reads it; the Ronda real-time and both Hez subcomponents
        // read it when they are built, after initialize has returned.
        this.provideUserScoreProvider =
                CartaModule_ProvideUserScoreFactory.create(
                        builder.cartaModule, provideContextProvider);
    }

    /**
     * Runs the application's members injector, which was built over the dispatching-injector
     * provider. Calling this before initialize has finished is impossible, because initialize runs
     * inside the constructor.
     */
    @Override
    public void inject(CartaApplication application) {
        cartaApplicationMembersInjector.injectMembers(application);
    }

    /**
     * Collects the one required module. It can only be obtained from builder(), because its
     * constructor is private.
     */
    public static final class Builder {
        /**
         * Stays null until cartaModule(...) is called; build() refuses to proceed while it is
         * null.
         */
        private CartaModule cartaModule;

        private Builder() {
        }

        public CartaApplicationComponent build() {
            // Example: builder().build() without a module fails here with an IllegalStateException
            // whose message is CartaModule's canonical name followed by " must be set".
            if (cartaModule == null) {
                throw new IllegalStateException(
                        CartaModule.class.getCanonicalName() + " must be set");
            }
            // Each build() creates a separate component with its own providers, so two builds do
            // not share one memoized Context.
            return new DaggerCartaApplicationComponent(this);
        }

        public Builder cartaModule(CartaModule cartaModule) {
            // Preconditions.checkNotNull throws NullPointerException at once on null, instead of
            // leaving the failure for build(). Calling this twice keeps the last module.
            this.cartaModule = Preconditions.checkNotNull(cartaModule);
            return this;
        }
    }

    /**
     * Injector for one RondaRealTimeActivity. It reads providers from its enclosing component
     * instance, so it exists only inside one.
     */
    private final class RondaRealTimeActivitySubcomponentImpl
            implements
            CartaApplicationModule_ContributeRondaRealTimeActivityInjector
                    .RondaRealTimeActivitySubcomponent {
        /**
         * Fills the score, sound and image fields; set once in initialize.
         */
        private MembersInjector<RondaRealTimeActivity> rondaRealTimeActivityMembersInjector;

        private RondaRealTimeActivitySubcomponentImpl(
                RondaRealTimeActivitySubcomponentBuilder builder) {
            assert builder != null;
            initialize(builder);
        }

        /**
         * All inputs come from the enclosing component's providers, which initialize set before
         * any subcomponent builder could be requested.
         */
        private void initialize(RondaRealTimeActivitySubcomponentBuilder builder) {
            this.rondaRealTimeActivityMembersInjector =
                    RondaRealTimeActivity_MembersInjector.create(
                            DaggerCartaApplicationComponent.this.provideUserScoreProvider,
                            DaggerCartaApplicationComponent.this.provideSoundManagerProvider,
                            DaggerCartaApplicationComponent.this.provideImageManagerProvider);
        }

        @Override
        public void inject(RondaRealTimeActivity rondaRealTimeActivity) {
            rondaRealTimeActivityMembersInjector.injectMembers(rondaRealTimeActivity);
        }
    }

    /**
     * A new one is made by its provider on each get(). Call seedInstance with the activity before
     * build.
     */
    private final class RondaRealTimeActivitySubcomponentBuilder
            extends
            CartaApplicationModule_ContributeRondaRealTimeActivityInjector
                    .RondaRealTimeActivitySubcomponent.Builder {
        /**
         * Null until seedInstance is called.
         */
        private RondaRealTimeActivity seedInstance;

        @Override
        public
        CartaApplicationModule_ContributeRondaRealTimeActivityInjector
        .RondaRealTimeActivitySubcomponent
        build() {
            // Building without a seed fails here with an IllegalStateException naming
            // RondaRealTimeActivity.
            if (seedInstance == null) {
                throw new IllegalStateException(
                        RondaRealTimeActivity.class.getCanonicalName() + " must be set");
            }
            return new RondaRealTimeActivitySubcomponentImpl(this);
        }

        @Override
        public void seedInstance(RondaRealTimeActivity instance) {
            // Null is rejected immediately with NullPointerException, so once this returns,
            // build() no longer sees a null seed.
            this.seedInstance = Preconditions.checkNotNull(instance);
        }
    }

    /**
     * Injector for RondaActivity; only the sound and image fields are filled, with no UserScore.
     */
    private final class RondaActivitySubcomponentImpl
            implements CartaApplicationModule_ContributeRondaActivityInjector.RondaActivitySubcomponent {
        private MembersInjector<RondaActivity> rondaActivityMembersInjector;

        private RondaActivitySubcomponentImpl(RondaActivitySubcomponentBuilder builder) {
            assert builder != null;
            initialize(builder);
        }

        private void initialize(RondaActivitySubcomponentBuilder builder) {
            // Two providers only, in the order RondaActivity_MembersInjector.create declares.
            this.rondaActivityMembersInjector =
                    RondaActivity_MembersInjector.create(
                            DaggerCartaApplicationComponent.this.provideSoundManagerProvider,
                            DaggerCartaApplicationComponent.this.provideImageManagerProvider);
        }

        @Override
        public void inject(RondaActivity rondaActivity) {
            rondaActivityMembersInjector.injectMembers(rondaActivity);
        }
    }

    /**
     * Same contract as the other builders: seed a non-null RondaActivity, then build, or get an
     * IllegalStateException.
     */
    private final class RondaActivitySubcomponentBuilder
            extends CartaApplicationModule_ContributeRondaActivityInjector.RondaActivitySubcomponent.Builder {
        private RondaActivity seedInstance;

        @Override
        public CartaApplicationModule_ContributeRondaActivityInjector.RondaActivitySubcomponent
        build() {
            if (seedInstance == null) {
                throw new IllegalStateException(
                        RondaActivity.class.getCanonicalName() + " must be set");
            }
            return new RondaActivitySubcomponentImpl(this);
        }

        @Override
        public void seedInstance(RondaActivity instance) {
            this.seedInstance = Preconditions.checkNotNull(instance);
        }
    }

    /**
     * HezRealTimeActivity injector; it receives all three shared providers.
     */
    private final class HezRealTimeActivitySubcomponentImpl
            implements
            CartaApplicationModule_ContributeHezRealTimeActivityInjector.HezRealTimeActivitySubcomponent {
        private MembersInjector<HezRealTimeActivity> hezRealTimeActivityMembersInjector;

        private HezRealTimeActivitySubcomponentImpl(HezRealTimeActivitySubcomponentBuilder builder) {
            assert builder != null;
            initialize(builder);
        }

        private void initialize(HezRealTimeActivitySubcomponentBuilder builder) {
            // Argument order here is score, sound, image, while the Hez activity uses sound,
            // score, image; each follows its own create signature.
            this.hezRealTimeActivityMembersInjector =
                    HezRealTimeActivity_MembersInjector.create(
                            DaggerCartaApplicationComponent.this.provideUserScoreProvider,
                            DaggerCartaApplicationComponent.this.provideSoundManagerProvider,
                            DaggerCartaApplicationComponent.this.provideImageManagerProvider);
        }

        /**
         * HezRealTimeActivity_MembersInjector rejects a null activity with NullPointerException
         * before asking any provider.
         */
        @Override
        public void inject(HezRealTimeActivity hezRealTimeActivity) {
            hezRealTimeActivityMembersInjector.injectMembers(hezRealTimeActivity);
        }
    }

    /**
     * Seed with seedInstance, then build; a missing seed fails in build with an
     * IllegalStateException naming HezRealTimeActivity.
     */
    private final class HezRealTimeActivitySubcomponentBuilder
            extends
            CartaApplicationModule_ContributeHezRealTimeActivityInjector.HezRealTimeActivitySubcomponent.Builder {
        private HezRealTimeActivity seedInstance;

        @Override
        public
        CartaApplicationModule_ContributeHezRealTimeActivityInjector.HezRealTimeActivitySubcomponent
        build() {
            if (seedInstance == null) {
                throw new IllegalStateException(
                        HezRealTimeActivity.class.getCanonicalName() + " must be set");
            }
            return new HezRealTimeActivitySubcomponentImpl(this);
        }

        @Override
        public void seedInstance(HezRealTimeActivity instance) {
            this.seedInstance = Preconditions.checkNotNull(instance);
        }
    }

    /**
     * HezActivity injector built over the three shared providers.
     */
    private final class HezActivitySubcomponentImpl
            implements CartaApplicationModule_ContributeHezActivityInjector.HezActivitySubcomponent {
        private MembersInjector<HezActivity> hezActivityMembersInjector;

        private HezActivitySubcomponentImpl(HezActivitySubcomponentBuilder builder) {
            assert builder != null;
            initialize(builder);
        }

        private void initialize(HezActivitySubcomponentBuilder builder) {
            // Order is sound, score, image, to match HezActivity_MembersInjector.create.
            this.hezActivityMembersInjector =
                    HezActivity_MembersInjector.create(
                            DaggerCartaApplicationComponent.this.provideSoundManagerProvider,
                            DaggerCartaApplicationComponent.this.provideUserScoreProvider,
                            DaggerCartaApplicationComponent.this.provideImageManagerProvider);
        }

        /**
         * A null activity makes the members injector throw NullPointerException before any field
         * is set.
         */
        @Override
        public void inject(HezActivity hezActivity) {
            hezActivityMembersInjector.injectMembers(hezActivity);
        }
    }

    private final class HezActivitySubcomponentBuilder
            extends CartaApplicationModule_ContributeHezActivityInjector.HezActivitySubcomponent.Builder {
        private HezActivity seedInstance;

        @Override
        public CartaApplicationModule_ContributeHezActivityInjector.HezActivitySubcomponent
        build() {
            if (seedInstance == null) {
                throw new IllegalStateException(
                        HezActivity.class.getCanonicalName() + " must be set");
            }
            return new HezActivitySubcomponentImpl(this);
        }

        @Override
        public void seedInstance(HezActivity instance) {
            this.seedInstance = Preconditions.checkNotNull(instance);
        }
    }

    /**
     * MainActivity injector; it fills sound and image only.
     */
    private final class MainActivitySubcomponentImpl
            implements CartaApplicationModule_ContributeMainActivityInjector.MainActivitySubcomponent {
        private MembersInjector<MainActivity> mainActivityMembersInjector;

        private MainActivitySubcomponentImpl(MainActivitySubcomponentBuilder builder) {
            assert builder != null;
            initialize(builder);
        }

        private void initialize(MainActivitySubcomponentBuilder builder) {
            this.mainActivityMembersInjector =
                    MainActivity_MembersInjector.create(
                            DaggerCartaApplicationComponent.this.provideSoundManagerProvider,
                            DaggerCartaApplicationComponent.this.provideImageManagerProvider);
        }

        @Override
        public void inject(MainActivity instance) {
            mainActivityMembersInjector.injectMembers(instance);
        }
    }

    /**
     * A fresh builder comes from mainActivitySubcomponentBuilderProvider on each get(), so one
     * builder serves one activity.
     */
    private final class MainActivitySubcomponentBuilder
            extends CartaApplicationModule_ContributeMainActivityInjector.MainActivitySubcomponent.Builder {
        private MainActivity seedInstance;

        @Override
        public CartaApplicationModule_ContributeMainActivityInjector.MainActivitySubcomponent build() {
            if (seedInstance == null) {
                throw new IllegalStateException(
                        MainActivity.class.getCanonicalName() + " must be set");
            }
            return new MainActivitySubcomponentImpl(this);
        }

        @Override
        public void seedInstance(MainActivity instance) {
            this.seedInstance = Preconditions.checkNotNull(instance);
        }
    }
}

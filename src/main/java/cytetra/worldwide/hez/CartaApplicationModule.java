/*
 * Lists the five activities that get their own injector subcomponent. Dagger derives the matching
 * module for each method below and adds it to this module, which the application component
 * installs.
 */
package cytetra.worldwide.hez;

import dagger.Module;
import dagger.android.ContributesAndroidInjector;

@Module
public abstract class CartaApplicationModule {

    @ContributesAndroidInjector
    abstract MainActivity contributeMainActivityInjector();

    @ContributesAndroidInjector
    abstract HezActivity contributeHezActivityInjector();

    @ContributesAndroidInjector
    abstract HezRealTimeActivity contributeHezRealTimeActivityInjector();

    @ContributesAndroidInjector
    abstract RondaActivity contributeRondaActivityInjector();

    @ContributesAndroidInjector
    abstract RondaRealTimeActivity contributeRondaRealTimeActivityInjector();


}

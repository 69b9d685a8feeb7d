/*
 * Declares the injection subcomponent for RondaRealTimeActivity and binds its builder into the map
 * of injector factories keyed by activity class. The dispatching injector looks up that map
 * whenever a RondaRealTimeActivity instance asks to be injected.
 */
package cytetra.worldwide.hez;

import android.app.Activity;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.ActivityKey;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

@Module(subcomponents = CartaApplicationModule_ContributeRondaRealTimeActivityInjector.RondaRealTimeActivitySubcomponent.class)
public abstract class CartaApplicationModule_ContributeRondaRealTimeActivityInjector {
  /**
   * Module holds only abstract bindings and is never instantiated.
   */
  private CartaApplicationModule_ContributeRondaRealTimeActivityInjector() {}

  @Binds
  @IntoMap
  @ActivityKey(RondaRealTimeActivity.class)
  abstract AndroidInjector.Factory<? extends Activity> bindAndroidInjectorFactory(RondaRealTimeActivitySubcomponent.Builder builder);

  @Subcomponent
  public interface RondaRealTimeActivitySubcomponent extends AndroidInjector<RondaRealTimeActivity> {
    @Subcomponent.Builder abstract class Builder extends AndroidInjector.Builder<RondaRealTimeActivity> {}
  }
}

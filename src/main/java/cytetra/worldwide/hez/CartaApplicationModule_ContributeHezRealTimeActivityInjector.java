/*
 * Declares the injection subcomponent for HezRealTimeActivity and binds its builder into the map
 * of injector factories keyed by activity class. The dispatching injector looks up that map to
 * inject a HezRealTimeActivity instance.
 */
package cytetra.worldwide.hez;

import android.app.Activity;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.ActivityKey;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

@Module(subcomponents = CartaApplicationModule_ContributeHezRealTimeActivityInjector.HezRealTimeActivitySubcomponent.class)
public abstract class CartaApplicationModule_ContributeHezRealTimeActivityInjector {
  /**
   * Module holds only abstract bindings and is never instantiated.
   */
  private CartaApplicationModule_ContributeHezRealTimeActivityInjector() {}

  @Binds
  @IntoMap
  @ActivityKey(HezRealTimeActivity.class)
  abstract AndroidInjector.Factory<? extends Activity> bindAndroidInjectorFactory(HezRealTimeActivitySubcomponent.Builder builder);

  @Subcomponent
  public interface HezRealTimeActivitySubcomponent extends AndroidInjector<HezRealTimeActivity> {
    @Subcomponent.Builder abstract class Builder extends AndroidInjector.Builder<HezRealTimeActivity> {}
  }
}

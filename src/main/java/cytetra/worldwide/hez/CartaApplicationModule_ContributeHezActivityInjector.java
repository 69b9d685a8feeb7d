/*
 * Declares the injection subcomponent for HezActivity and binds its builder into the map of
 * injector factories keyed by activity class. This binding lets the dispatching injector find a
 * factory when a HezActivity asks to be injected.
 */
package cytetra.worldwide.hez;

import android.app.Activity;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.ActivityKey;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

@Module(subcomponents = CartaApplicationModule_ContributeHezActivityInjector.HezActivitySubcomponent.class)
public abstract class CartaApplicationModule_ContributeHezActivityInjector {
  /**
   * Module holds only abstract bindings and is never instantiated.
   */
  private CartaApplicationModule_ContributeHezActivityInjector() {}

  @Binds
  @IntoMap
  @ActivityKey(HezActivity.class)
  abstract AndroidInjector.Factory<? extends Activity> bindAndroidInjectorFactory(HezActivitySubcomponent.Builder builder);

  @Subcomponent
  public interface HezActivitySubcomponent extends AndroidInjector<HezActivity> {
    @Subcomponent.Builder abstract class Builder extends AndroidInjector.Builder<HezActivity> {}
  }
}

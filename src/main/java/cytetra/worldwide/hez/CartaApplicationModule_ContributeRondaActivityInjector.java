/*
 * Declares the injection subcomponent for RondaActivity and binds its builder into the map of
 * injector factories keyed by activity class. This binding lets the dispatching injector find a
 * factory when a RondaActivity asks to be injected.
 */
package cytetra.worldwide.hez;

import android.app.Activity;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.ActivityKey;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

@Module(subcomponents = CartaApplicationModule_ContributeRondaActivityInjector.RondaActivitySubcomponent.class)
public abstract class CartaApplicationModule_ContributeRondaActivityInjector {
  /**
   * Module holds only abstract bindings and is never instantiated.
   */
  private CartaApplicationModule_ContributeRondaActivityInjector() {}

  @Binds
  @IntoMap
  @ActivityKey(RondaActivity.class)
  abstract AndroidInjector.Factory<? extends Activity> bindAndroidInjectorFactory(RondaActivitySubcomponent.Builder builder);

  @Subcomponent
  public interface RondaActivitySubcomponent extends AndroidInjector<RondaActivity> {
    @Subcomponent.Builder abstract class Builder extends AndroidInjector.Builder<RondaActivity> {}
  }
}

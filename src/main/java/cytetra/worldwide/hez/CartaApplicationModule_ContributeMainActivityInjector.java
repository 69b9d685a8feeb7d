/*
 * Declares the injection subcomponent for MainActivity and binds its builder into the map of
 * injector factories keyed by activity class. This binding lets the dispatching injector find a
 * factory when a MainActivity asks to be injected.
 */
package cytetra.worldwide.hez;

import android.app.Activity;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.ActivityKey;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

@Module(subcomponents = CartaApplicationModule_ContributeMainActivityInjector.MainActivitySubcomponent.class)
public abstract class CartaApplicationModule_ContributeMainActivityInjector {
  /**
   * Module holds only abstract bindings and is never instantiated.
   */
  private CartaApplicationModule_ContributeMainActivityInjector() {}

  @Binds
  @IntoMap
  @ActivityKey(MainActivity.class)
  abstract AndroidInjector.Factory<? extends Activity> bindAndroidInjectorFactory(MainActivitySubcomponent.Builder builder);

  @Subcomponent
  public interface MainActivitySubcomponent extends AndroidInjector<MainActivity> {
    @Subcomponent.Builder abstract class Builder extends AndroidInjector.Builder<MainActivity> {}
  }
}

/*
 * Root singleton-scoped Dagger component that combines Android injection support, the app-wide
 * providers and the per-activity injector registrations.
 */
package cytetra.worldwide.hez;

import dagger.Component;
import dagger.android.AndroidInjectionModule;
import dagger.android.AndroidInjector;

import javax.inject.Singleton;

@Singleton
@Component(modules = {AndroidInjectionModule.class, CartaModule.class, CartaApplicationModule.class})
public interface CartaApplicationComponent extends AndroidInjector<CartaApplication> {
}

/*
 * Fills the dispatchingAndroidInjector field of a CartaApplication from a provider. The
 * application component calls this when CartaApplication.onCreate asks it to inject the
 * application.
 */
package cytetra.worldwide.hez;

import android.app.Activity;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class CartaApplication_MembersInjector implements MembersInjector<CartaApplication> {
  private final Provider<DispatchingAndroidInjector<Activity>> dispatchingAndroidInjectorProvider;

  public CartaApplication_MembersInjector(
      Provider<DispatchingAndroidInjector<Activity>> dispatchingAndroidInjectorProvider) {
    // The assert only checks when JVM assertions are enabled, so otherwise a null provider fails
    // later, inside injectMembers.
    assert dispatchingAndroidInjectorProvider != null;
    this.dispatchingAndroidInjectorProvider = dispatchingAndroidInjectorProvider;
  }

  public static MembersInjector<CartaApplication> create(
      Provider<DispatchingAndroidInjector<Activity>> dispatchingAndroidInjectorProvider) {
    return new CartaApplication_MembersInjector(dispatchingAndroidInjectorProvider);
  }

  @Override
  public void injectMembers(CartaApplication instance) {
    // Rejects a null target with a message before touching the provider.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.dispatchingAndroidInjector = dispatchingAndroidInjectorProvider.get();
  }

  /**
   * Static form with no null check on instance. A null instance throws NullPointerException at the
   * field write, and the provider is asked for a fresh value on each call.
   */
  public static void injectDispatchingAndroidInjector(
      CartaApplication instance,
      Provider<DispatchingAndroidInjector<Activity>> dispatchingAndroidInjectorProvider) {
    instance.dispatchingAndroidInjector = dispatchingAndroidInjectorProvider.get();
  }
}

/*
 * At startup, builds the Dagger application component with a CartaModule wrapping this Application
 * and injects the dispatching injector. activityInjector then hands that injector out, so the
 * activities registered in CartaApplicationModule can be injected.
 */
package cytetra.worldwide.hez;

import android.app.Activity;
import android.app.Application;

import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasActivityInjector;

import javax.inject.Inject;

public class CartaApplication extends Application implements HasActivityInjector {

    @Inject DispatchingAndroidInjector<Activity> dispatchingAndroidInjector;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs after super.onCreate(). Until this inject call completes, activityInjector returns
        // null.
        DaggerCartaApplicationComponent.builder()
                .cartaModule(new CartaModule(this))
                .build()
                .inject(this);
    }
    @Override
    public DispatchingAndroidInjector<Activity> activityInjector() {
        return dispatchingAndroidInjector;
    }
}

/*
 * Supplies the application context and the services built from it to the Dagger graph. Each
 * provider other than the context takes the context as a parameter.
 */
package cytetra.worldwide.hez;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.common.images.ImageManager;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class CartaModule {

    private Application application;
    public CartaModule(Application application){
        this.application = application;
    }

    /**
     * Scoped as a singleton, so every Context injected through this graph is the one Application
     * passed to the constructor.
     */
    @Provides
    @Singleton
    public Context provideContext(){
        return this.application;
    }

    /**
     * Unscoped, so each injection looks up the default shared preferences again for the
     * application context.
     */
    @Provides public SharedPreferences providesSharedPreferences(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Provides
    public SoundManager provideSoundManager(Context context){
        // Unscoped here; each injection calls SoundManager.getInstance again.
        return SoundManager.getInstance(context);
    }

    @Provides
    public UserScore provideUserScore(Context context){
        return UserScore.getInstance(context);
    }

    /**
     * Unscoped, so each injection calls ImageManager.create again.
     */
    @Provides
    public ImageManager provideImageManager(Context context){
        return ImageManager.create(context);
    }

}

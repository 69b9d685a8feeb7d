/*
 * Fills a HezRealTimeActivity's userScore, soundManager and imageManager fields. injectMembers
 * first rejects a null activity, then asks each stored provider once per call, in that order. The
 * three static methods each set one field from a provider the caller supplies. Parameters run
 * score, sound, image, unlike the HezActivity injector's sound, score, image.
 */
package cytetra.worldwide.hez;

import com.google.android.gms.common.images.ImageManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Injects the {@link UserScore}, {@link SoundManager} and {@link ImageManager} fields of
 * {@link HezRealTimeActivity} instances.
 */
public final class HezRealTimeActivity_MembersInjector implements MembersInjector<HezRealTimeActivity> {
    private final Provider<UserScore> userScoreProvider;

    private final Provider<SoundManager> soundManagerProvider;

    private final Provider<ImageManager> imageManagerProvider;

    /**
     * Arguments are stored as given; the asserts check them only when Java assertions are enabled.
     */
    public HezRealTimeActivity_MembersInjector(
            Provider<UserScore> userScoreProvider,
            Provider<SoundManager> soundManagerProvider,
            Provider<ImageManager> imageManagerProvider) {
        assert userScoreProvider != null;
        this.userScoreProvider = userScoreProvider;
        assert soundManagerProvider != null;
        this.soundManagerProvider = soundManagerProvider;
        assert imageManagerProvider != null;
        this.imageManagerProvider = imageManagerProvider;
    }

    public static MembersInjector<HezRealTimeActivity> create(
            Provider<UserScore> userScoreProvider,
            Provider<SoundManager> soundManagerProvider,
            Provider<ImageManager> imageManagerProvider) {
        return new HezRealTimeActivity_MembersInjector(
                userScoreProvider, soundManagerProvider, imageManagerProvider);
    }

    @Override
    public void injectMembers(HezRealTimeActivity instance) {
        // Fails with NullPointerException before any provider is called, so a null activity
        // triggers no get().
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Set in order score, sound, image. If one get() throws, the earlier fields stay set and
        // the later ones are untouched.
        instance.userScore = userScoreProvider.get();
        instance.soundManager = soundManagerProvider.get();
        instance.imageManager = imageManagerProvider.get();
    }

    /**
     * No null check on instance: the provider's get() runs first, then the field write throws
     * NullPointerException for a null activity.
     */
    public static void injectUserScore(
            HezRealTimeActivity instance, Provider<UserScore> userScoreProvider) {
        instance.userScore = userScoreProvider.get();
    }

    public static void injectSoundManager(
            HezRealTimeActivity instance, Provider<SoundManager> soundManagerProvider) {
        instance.soundManager = soundManagerProvider.get();
    }

    public static void injectImageManager(
            HezRealTimeActivity instance, Provider<ImageManager> imageManagerProvider) {
        instance.imageManager = imageManagerProvider.get();
    }
}

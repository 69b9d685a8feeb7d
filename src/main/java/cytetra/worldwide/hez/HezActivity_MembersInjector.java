/*
 * Fills a HezActivity's soundManager, userScore and imageManager fields from three providers held
 * since construction. injectMembers sets all three in one call. The static inject methods each set
 * one field from a provider the caller passes in. Every call asks its provider again, so whether
 * activities share one object depends on that provider.
 */
package cytetra.worldwide.hez;

import com.google.android.gms.common.images.ImageManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Injects the {@link SoundManager}, {@link UserScore} and {@link ImageManager} fields of
 * {@link HezActivity} instances.
 */
public final class HezActivity_MembersInjector implements MembersInjector<HezActivity> {
    private final Provider<SoundManager> soundManagerProvider;

    private final Provider<UserScore> userScoreProvider;

    private final Provider<ImageManager> imageManagerProvider;

    /**
     * Arguments are stored as given; the asserts check them only when Java assertions are enabled.
     */
    public HezActivity_MembersInjector(
            Provider<SoundManager> soundManagerProvider,
            Provider<UserScore> userScoreProvider,
            Provider<ImageManager> imageManagerProvider) {
        assert soundManagerProvider != null;
        this.soundManagerProvider = soundManagerProvider;
        assert userScoreProvider != null;
        this.userScoreProvider = userScoreProvider;
        assert imageManagerProvider != null;
        this.imageManagerProvider = imageManagerProvider;
    }

    public static MembersInjector<HezActivity> create(
            Provider<SoundManager> soundManagerProvider,
            Provider<UserScore> userScoreProvider,
            Provider<ImageManager> imageManagerProvider) {
        return new HezActivity_MembersInjector(
                soundManagerProvider, userScoreProvider, imageManagerProvider);
    }

    @Override
    public void injectMembers(HezActivity instance) {
        // A null activity is rejected before any provider is asked, so it triggers no get() at
        // all.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Set in order sound, score, image. If one get() throws, the earlier fields stay set and
        // the later ones are untouched.
        instance.soundManager = soundManagerProvider.get();
        instance.userScore = userScoreProvider.get();
        instance.imageManager = imageManagerProvider.get();
    }

    /**
     * No null check on instance: get() runs first, then the field write throws
     * NullPointerException for a null activity.
     */
    public static void injectSoundManager(
            HezActivity instance, Provider<SoundManager> soundManagerProvider) {
        instance.soundManager = soundManagerProvider.get();
    }

    public static void injectUserScore(
            HezActivity instance, Provider<UserScore> userScoreProvider) {
        instance.userScore = userScoreProvider.get();
    }

    public static void injectImageManager(
            HezActivity instance, Provider<ImageManager> imageManagerProvider) {
        instance.imageManager = imageManagerProvider.get();
    }
}

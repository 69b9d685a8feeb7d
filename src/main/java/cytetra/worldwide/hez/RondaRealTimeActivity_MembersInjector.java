/*
 * Supplies RondaRealTimeActivity with its UserScore, SoundManager and ImageManager by taking one
 * value from each held Provider and assigning it to the activity's field. create or the
 * constructor captures the three providers once, and injectMembers then fills all three fields.
 * Each static inject method fills a single field from a provider passed in at call time.
 */
package cytetra.worldwide.hez;

import com.google.android.gms.common.images.ImageManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RondaRealTimeActivity_MembersInjector implements MembersInjector<RondaRealTimeActivity> {
  private final Provider<UserScore> userScoreProvider;
  private final Provider<SoundManager> soundManagerProvider;
  private final Provider<ImageManager> imageManagerProvider;

  /**
   * These asserts reject null providers only when Java assertions are enabled. Otherwise a null
   * provider surfaces as a NullPointerException at its first get call.
   */
  public RondaRealTimeActivity_MembersInjector(Provider<UserScore> userScoreProvider, Provider<SoundManager> soundManagerProvider, Provider<ImageManager> imageManagerProvider) {  
    assert userScoreProvider != null;
    this.userScoreProvider = userScoreProvider;
    assert soundManagerProvider != null;
    this.soundManagerProvider = soundManagerProvider;
    assert imageManagerProvider != null;
    this.imageManagerProvider = imageManagerProvider;
  }

  public static MembersInjector<RondaRealTimeActivity> create(Provider<UserScore> userScoreProvider, Provider<SoundManager> soundManagerProvider, Provider<ImageManager> imageManagerProvider) {  
      return new RondaRealTimeActivity_MembersInjector(userScoreProvider, soundManagerProvider, imageManagerProvider);
  }

  /**
   * Calls get on every provider each time it runs, so whether two activities share an instance
   * depends on how the provider is scoped, not on this class.
   */
  @Override
  public void injectMembers(RondaRealTimeActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.userScore = userScoreProvider.get();
    instance.soundManager = soundManagerProvider.get();
    instance.imageManager = imageManagerProvider.get();
  }

  public static void injectUserScore(RondaRealTimeActivity instance, Provider<UserScore> userScoreProvider) {
    instance.userScore = userScoreProvider.get();
  }

  public static void injectSoundManager(RondaRealTimeActivity instance, Provider<SoundManager> soundManagerProvider) {
    instance.soundManager = soundManagerProvider.get();
  }

  public static void injectImageManager(RondaRealTimeActivity instance, Provider<ImageManager> imageManagerProvider) {
    instance.imageManager = imageManagerProvider.get();
  }
}

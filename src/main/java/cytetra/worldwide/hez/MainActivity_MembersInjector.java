/*
 * Fills MainActivity's soundManager and imageManager fields from two providers. injectMembers asks
 * each provider once per call and refuses a null activity. The static helpers set one field each,
 * for callers that inject the fields separately. Both providers must be non-null, but the
 * constructor checks this only when assertions are enabled.
 */
package cytetra.worldwide.hez;

import com.google.android.gms.common.images.ImageManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<SoundManager> soundManagerProvider;

  private final Provider<ImageManager> imageManagerProvider;

  public MainActivity_MembersInjector(
      Provider<SoundManager> soundManagerProvider, Provider<ImageManager> imageManagerProvider) {
    assert soundManagerProvider != null;
    this.soundManagerProvider = soundManagerProvider;
    assert imageManagerProvider != null;
    this.imageManagerProvider = imageManagerProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<SoundManager> soundManagerProvider, Provider<ImageManager> imageManagerProvider) {
    return new MainActivity_MembersInjector(soundManagerProvider, imageManagerProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // A null target fails with NullPointerException before either provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    } else {
      instance.soundManager = soundManagerProvider.get();
      instance.imageManager = imageManagerProvider.get();
    }
  }

  public static void injectSoundManager(
      MainActivity instance, Provider<SoundManager> soundManagerProvider) {
    instance.soundManager = soundManagerProvider.get();
  }

  public static void injectImageManager(
      MainActivity instance, Provider<ImageManager> imageManagerProvider) {
    instance.imageManager = imageManagerProvider.get();
  }
}

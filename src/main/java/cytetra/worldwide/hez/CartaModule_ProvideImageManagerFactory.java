/*
 * Turns CartaModule.provideImageManager into a Factory. Each get call fetches the context from its
 * provider, invokes the module method, and rejects a null result.
 */
package cytetra.worldwide.hez;

import android.content.Context;

import com.google.android.gms.common.images.ImageManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CartaModule_ProvideImageManagerFactory implements Factory<ImageManager> {
  private final CartaModule module;
  private final Provider<Context> contextProvider;

  public CartaModule_ProvideImageManagerFactory(CartaModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public ImageManager get() {
    // checkNotNull throws NullPointerException with this message if the module returns null.
    return Preconditions.checkNotNull(
        module.provideImageManager(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ImageManager> create(CartaModule module, Provider<Context> contextProvider) {
    return new CartaModule_ProvideImageManagerFactory(module, contextProvider);
  }
}

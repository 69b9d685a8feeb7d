/*
 * Turns CartaModule.provideSoundManager into a Factory. Each get call fetches the context, invokes
 * the module method, and rejects a null result.
 */
package cytetra.worldwide.hez;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CartaModule_ProvideSoundManagerFactory implements Factory<SoundManager> {
  private final CartaModule module;
  private final Provider<Context> contextProvider;

  public CartaModule_ProvideSoundManagerFactory(CartaModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public SoundManager get() {
    // checkNotNull throws NullPointerException with this message if the module returns null.
    return Preconditions.checkNotNull(
        module.provideSoundManager(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SoundManager> create(CartaModule module, Provider<Context> contextProvider) {
    return new CartaModule_ProvideSoundManagerFactory(module, contextProvider);
  }
}

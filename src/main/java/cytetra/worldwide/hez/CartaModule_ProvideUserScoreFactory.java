/*
 * Turns CartaModule.provideUserScore into a Factory. Each get call fetches the context, invokes
 * the module method, and rejects a null result.
 */
package cytetra.worldwide.hez;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CartaModule_ProvideUserScoreFactory implements Factory<UserScore> {
  private final CartaModule module;
  private final Provider<Context> contextProvider;

  public CartaModule_ProvideUserScoreFactory(CartaModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public UserScore get() {
    // checkNotNull throws NullPointerException with this message if the module returns null.
    return Preconditions.checkNotNull(
        module.provideUserScore(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<UserScore> create(CartaModule module, Provider<Context> contextProvider) {
    return new CartaModule_ProvideUserScoreFactory(module, contextProvider);
  }
}

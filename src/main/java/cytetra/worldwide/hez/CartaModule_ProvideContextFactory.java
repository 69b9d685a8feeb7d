package cytetra.worldwide.hez;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Returns the module's Application as the Context. DaggerCartaApplicationComponent wraps it in
 * DoubleCheck, so one Context is shared per component.
 */
public final class CartaModule_ProvideContextFactory implements Factory<Context> {
  private final CartaModule module;

  public CartaModule_ProvideContextFactory(CartaModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Context get() {
    return Preconditions.checkNotNull(
        module.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Context> create(CartaModule module) {
    return new CartaModule_ProvideContextFactory(module);
  }
}

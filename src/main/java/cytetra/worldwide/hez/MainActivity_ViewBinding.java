/*
 * Binds MainActivity's four card layouts, game spinner and root layout by looking each one up by
 * id under a source view and casting it to the field's type; unbind() later sets those same fields
 * back to null. The one-argument constructor searches the window's decor view. Because each lookup
 * is a required one, the activity's content view must already be set when it runs. unbind() drops
 * its target before clearing the fields.
 */
package cytetra.worldwide.hez;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import cytetra.worldwide.carta.R;
import cytetra.worldwide.hez.views.CardLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Looks up MainActivity's views and assigns them to its fields. unbind() clears them again.
 */
public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.cardLayout1 = Utils.findRequiredViewAsType(source, R.id.card1, "field 'cardLayout1'", CardLayout.class);
    target.cardLayout2 = Utils.findRequiredViewAsType(source, R.id.card2, "field 'cardLayout2'", CardLayout.class);
    target.cardLayout3 = Utils.findRequiredViewAsType(source, R.id.card3, "field 'cardLayout3'", CardLayout.class);
    target.cardLayout4 = Utils.findRequiredViewAsType(source, R.id.card4, "field 'cardLayout4'", CardLayout.class);
    target.spinner = Utils.findRequiredViewAsType(source, R.id.game_spinner, "field 'spinner'", Spinner.class);
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.root_layout, "field 'rootLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A null target means unbind already ran, so a second call throws instead of silently clearing
    // the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cardLayout1 = null;
    target.cardLayout2 = null;
    target.cardLayout3 = null;
    target.cardLayout4 = null;
    target.spinner = null;
    target.rootLayout = null;
  }
}

/*
 * Connects a HezActivity's view fields to views in its layout, and later disconnects them. The
 * constructor looks up twelve ids under a root view and stores each match, checked against a class
 * where one is given. unbind clears those same twelve fields and succeeds only once per binding.
 */
package cytetra.worldwide.hez;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cytetra.worldwide.carta.R;
import cytetra.worldwide.hez.views.UserCardLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;

public class HezActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind sets it to null, which is how a second unbind is detected.
   */
  private HezActivity target;

  @UiThread
  public HezActivity_ViewBinding(HezActivity target) {
    // Uses the window's decor view as the search root, so it must run after the activity's content
    // view is set, or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HezActivity_ViewBinding(HezActivity target, View source) {
    this.target = target;

    // Each required lookup throws if the id is missing under source or the view is of another
    // class. The quoted text names the field in that error.
    target.userLayout = Utils.findRequiredViewAsType(source, R.id.userCards, "field 'userLayout'", UserCardLayout.class);
    target.cpuLayout = Utils.findRequiredViewAsType(source, R.id.cpuCards, "field 'cpuLayout'", UserCardLayout.class);
    target.gameHeader = Utils.findRequiredViewAsType(source, R.id.game_header, "field 'gameHeader'", LinearLayout.class);
    target.deckImage = Utils.findRequiredViewAsType(source, R.id.deckCard, "field 'deckImage'", ImageView.class);
    target.fieldImage = Utils.findRequiredViewAsType(source, R.id.fieldCard, "field 'fieldImage'", ImageView.class);
    target.fieldColorImage = Utils.findRequiredViewAsType(source, R.id.fieldColor, "field 'fieldColorImage'", ImageView.class);
    target.myPhoto = Utils.findRequiredViewAsType(source, R.id.userPhoto, "field 'myPhoto'", ImageView.class);
    // These two are looked up without a type, so any view class is accepted.
    target.backUserPhoto = Utils.findRequiredView(source, R.id.backImageUser, "field 'backUserPhoto'");
    target.backOponentPhoto = Utils.findRequiredView(source, R.id.backImageOponent, "field 'backOponentPhoto'");
    target.score = Utils.findRequiredViewAsType(source, R.id.score, "field 'score'", TextView.class);
    target.gameScreen = Utils.findRequiredViewAsType(source, R.id.game_screen, "field 'gameScreen'", RelativeLayout.class);
    target.mAdView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'mAdView'", AdView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HezActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so the guard above fires on any later call.
    this.target = null;

    target.userLayout = null;
    target.cpuLayout = null;
    target.gameHeader = null;
    target.deckImage = null;
    target.fieldImage = null;
    target.fieldColorImage = null;
    target.myPhoto = null;
    target.backUserPhoto = null;
    target.backOponentPhoto = null;
    target.score = null;
    target.gameScreen = null;
    target.mAdView = null;
  }
}

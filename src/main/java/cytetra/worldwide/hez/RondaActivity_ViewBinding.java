/*
 * Fills RondaActivity's view fields from its inflated layout and later clears them. The
 * constructor looks up each view by resource id under a root view and assigns it to the matching
 * activity field. unbind drops this binding's reference to the activity and sets every bound field
 * back to null. Lookups run at construction, so the activity's content must already be set by
 * then.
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
import cytetra.worldwide.hez.views.FieldCardLayout;
import cytetra.worldwide.hez.views.UserCardLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;

public class RondaActivity_ViewBinding implements Unbinder {
  private RondaActivity target;

  /**
   * Uses the window's decor view as the search root, so any id inside the activity's content view
   * can be reached.
   */
  @UiThread
  public RondaActivity_ViewBinding(RondaActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each required lookup throws IllegalStateException if its id is absent under source, and the
   * typed lookups also throw if the view has a different class. The quoted field strings only feed
   * those error messages.
   */
  @UiThread
  public RondaActivity_ViewBinding(RondaActivity target, View source) {
    this.target = target;

    target.userLayout = Utils.findRequiredViewAsType(source, R.id.userCards, "field 'userLayout'", UserCardLayout.class);
    target.cpuLayout = Utils.findRequiredViewAsType(source, R.id.cpuCards, "field 'cpuLayout'", UserCardLayout.class);
    target.fieldLayout = Utils.findRequiredViewAsType(source, R.id.fieldCards, "field 'fieldLayout'", FieldCardLayout.class);
    target.gameHeader = Utils.findRequiredViewAsType(source, R.id.game_header, "field 'gameHeader'", LinearLayout.class);
    target.gameScreen = Utils.findRequiredViewAsType(source, R.id.game_screen, "field 'gameScreen'", RelativeLayout.class);
    target.userDeck = Utils.findRequiredViewAsType(source, R.id.userDeck, "field 'userDeck'", RelativeLayout.class);
    target.cpuDeck = Utils.findRequiredViewAsType(source, R.id.cpuDeck, "field 'cpuDeck'", RelativeLayout.class);
    target.deckImage = Utils.findRequiredViewAsType(source, R.id.deckCard, "field 'deckImage'", ImageView.class);
    target.userDeckImage = Utils.findRequiredViewAsType(source, R.id.userDeckCard, "field 'userDeckImage'", ImageView.class);
    target.cpuDeckImage = Utils.findRequiredViewAsType(source, R.id.cpuDeckCard, "field 'cpuDeckImage'", ImageView.class);
    target.score = Utils.findRequiredViewAsType(source, R.id.score, "field 'score'", TextView.class);
    target.userDeckCount = Utils.findRequiredViewAsType(source, R.id.userDeckCardCount, "field 'userDeckCount'", TextView.class);
    target.cpuDeckCount = Utils.findRequiredViewAsType(source, R.id.cpuDeckCardCount, "field 'cpuDeckCount'", TextView.class);
    target.myPhoto = Utils.findRequiredViewAsType(source, R.id.userPhoto, "field 'myPhoto'", ImageView.class);
    // The two back-image views are bound as plain View, so any view class under these ids is
    // accepted.
    target.backUserPhoto = Utils.findRequiredView(source, R.id.backImageUser, "field 'backUserPhoto'");
    target.backOponentPhoto = Utils.findRequiredView(source, R.id.backImageOponent, "field 'backOponentPhoto'");
    target.mAdView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'mAdView'", AdView.class);
  }

  /**
   * target is copied to a local so the fields can still be cleared after this.target is set to
   * null. A repeated call then finds null and throws instead of silently doing nothing.
   */
  @Override
  @CallSuper
  public void unbind() {
    RondaActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields means the activity stops holding the views of a layout that is being torn
    // down.
    target.userLayout = null;
    target.cpuLayout = null;
    target.fieldLayout = null;
    target.gameHeader = null;
    target.gameScreen = null;
    target.userDeck = null;
    target.cpuDeck = null;
    target.deckImage = null;
    target.userDeckImage = null;
    target.cpuDeckImage = null;
    target.score = null;
    target.userDeckCount = null;
    target.cpuDeckCount = null;
    target.myPhoto = null;
    target.backUserPhoto = null;
    target.backOponentPhoto = null;
    target.mAdView = null;
  }
}

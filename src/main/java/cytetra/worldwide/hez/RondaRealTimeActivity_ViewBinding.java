/*
 * Looks up the views of RondaRealTimeActivity's layout by id, stores them in the activity's
 * fields, and clears them again on unbind. Construction performs every lookup at once, so the
 * layout must already be inflated. unbind releases this binding's hold on the activity and nulls
 * each field, and it may be called only once per binding. Beyond the views RondaActivity's binding
 * fills, this one also requires an oponentPhoto ImageView.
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

public class RondaRealTimeActivity_ViewBinding implements Unbinder {
  private RondaRealTimeActivity target;

  /**
   * Searches from the window's decor view, which contains the activity's content view.
   */
  @UiThread
  public RondaRealTimeActivity_ViewBinding(RondaRealTimeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * A missing id, or a view whose class differs from the requested type, makes the lookup throw
   * IllegalStateException carrying the quoted field description. Any layout change must therefore
   * keep every id below along with its view class.
   */
  @UiThread
  public RondaRealTimeActivity_ViewBinding(RondaRealTimeActivity target, View source) {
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
    // Any layout used with this activity must contain R.id.oponentPhoto as an ImageView, or
    // binding fails at this line.
    target.oponentPhoto = Utils.findRequiredViewAsType(source, R.id.oponentPhoto, "field 'oponentPhoto'", ImageView.class);
    target.backUserPhoto = Utils.findRequiredView(source, R.id.backImageUser, "field 'backUserPhoto'");
    target.backOponentPhoto = Utils.findRequiredView(source, R.id.backImageOponent, "field 'backOponentPhoto'");
    target.mAdView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'mAdView'", AdView.class);
  }

  /**
   * The local copy lets the fields be cleared after this.target is set to null. A second call
   * finds null and throws, so each binding supports exactly one unbind.
   */
  @Override
  @CallSuper
  public void unbind() {
    RondaRealTimeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields releases the activity's references to the old view tree.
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
    target.oponentPhoto = null;
    target.backUserPhoto = null;
    target.backOponentPhoto = null;
    target.mAdView = null;
  }
}

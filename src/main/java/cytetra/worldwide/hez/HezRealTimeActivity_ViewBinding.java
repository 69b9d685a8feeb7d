/*
 * Binds the views of HezRealTimeActivity's layout to its fields and clears them again. The
 * two-argument constructor looks up each required view by resource id under the given source view
 * and casts it to the field's type. The one-argument form uses the activity window's decor view as
 * that source. unbind is the reverse step and works once per binding.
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

public class HezRealTimeActivity_ViewBinding implements Unbinder {
  private HezRealTimeActivity target;

  @UiThread
  public HezRealTimeActivity_ViewBinding(HezRealTimeActivity target) {
    // Each lookup throws if its id is missing under the source, so the activity's content view
    // must already be set when this constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HezRealTimeActivity_ViewBinding(HezRealTimeActivity target, View source) {
    this.target = target;

    target.userLayout = Utils.findRequiredViewAsType(source, R.id.userCards, "field 'userLayout'", UserCardLayout.class);
    target.cpuLayout = Utils.findRequiredViewAsType(source, R.id.cpuCards, "field 'cpuLayout'", UserCardLayout.class);
    target.gameHeader = Utils.findRequiredViewAsType(source, R.id.game_header, "field 'gameHeader'", LinearLayout.class);
    target.deckImage = Utils.findRequiredViewAsType(source, R.id.deckCard, "field 'deckImage'", ImageView.class);
    target.fieldImage = Utils.findRequiredViewAsType(source, R.id.fieldCard, "field 'fieldImage'", ImageView.class);
    target.fieldColorImage = Utils.findRequiredViewAsType(source, R.id.fieldColor, "field 'fieldColorImage'", ImageView.class);
    target.myPhoto = Utils.findRequiredViewAsType(source, R.id.userPhoto, "field 'myPhoto'", ImageView.class);
    target.oponentPhoto = Utils.findRequiredViewAsType(source, R.id.oponentPhoto, "field 'oponentPhoto'", ImageView.class);
    // These two fields take a plain View with no cast, unlike the other lookups.
    target.backUserPhoto = Utils.findRequiredView(source, R.id.backImageUser, "field 'backUserPhoto'");
    target.backOponentPhoto = Utils.findRequiredView(source, R.id.backImageOponent, "field 'backOponentPhoto'");
    target.score = Utils.findRequiredViewAsType(source, R.id.score, "field 'score'", TextView.class);
    target.gameScreen = Utils.findRequiredViewAsType(source, R.id.game_screen, "field 'gameScreen'", RelativeLayout.class);
    target.mAdView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'mAdView'", AdView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HezRealTimeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes a second unbind hit the check above and throw,
    // instead of nulling the fields again.
    this.target = null;

    target.userLayout = null;
    target.cpuLayout = null;
    target.gameHeader = null;
    target.deckImage = null;
    target.fieldImage = null;
    target.fieldColorImage = null;
    target.myPhoto = null;
    target.oponentPhoto = null;
    target.backUserPhoto = null;
    target.backOponentPhoto = null;
    target.score = null;
    target.gameScreen = null;
    target.mAdView = null;
  }
}

/*
 * Runs the start screen: a spinner picks the card game, and buttons open offline or online play,
 * sharing, rating, the sound toggle, achievements and the leaderboard, while the back key asks
 * before quitting. onCreate replaces the shared Games API client held in Constants, binds the
 * views, fills four demo cards and starts a one-thread timer that flips them in turn once a
 * second. Online actions need a network and a connected client; otherwise they only start a
 * connect, and the user must tap again. Once connected, the activity listens for invitations and
 * shows each one as a sliding banner that starts a real-time game or declines it.
 */
package cytetra.worldwide.hez;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cytetra.worldwide.carta.R;
import cytetra.worldwide.hez.beans.Card;
import cytetra.worldwide.hez.enumeration.CardColor;
import cytetra.worldwide.hez.enumeration.CardGame;
import cytetra.worldwide.hez.enumeration.CardType;
import cytetra.worldwide.hez.views.CardLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.example.games.basegameutils.BaseGameUtils;

import dagger.android.AndroidInjection;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class MainActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        OnInvitationReceivedListener {


    @BindView(R.id.card1)
    CardLayout cardLayout1;

    @BindView(R.id.card2)
    CardLayout cardLayout2;

    @BindView(R.id.card3)
    CardLayout cardLayout3;

    @BindView(R.id.card4)
    CardLayout cardLayout4;

    @BindView(R.id.game_spinner)
    Spinner spinner;

    @BindView(R.id.root_layout)
    RelativeLayout rootLayout;

    @Inject
    SoundManager soundManager;

    @Inject
    ImageManager imageManager;
    /**
     * Request code for the sign-in resolution; onActivityResult matches it to clear the resolving
     * flag and to reconnect on success.
     */
    private static int RC_SIGN_IN = 9001;

    /**
     * Set while a sign-in resolution is under way so further connection failures don't start a
     * second one; cleared when no resolution could start or when its result comes back.
     */
    private boolean mResolvingConnectionFailure = false;
    /**
     * Counts timer ticks; its value modulo 4 picks which demo card flips next.
     */
    private int index = 0;
    /**
     * Game chosen in the spinner and read by the open-play handlers; stays RONDA until the spinner
     * reports a selection.
     */
    CardGame cardGame = CardGame.RONDA;
    /**
     * Ticks the demo animation from a background thread; onDestroy shuts it down.
     */
    private ScheduledThreadPoolExecutor mFlipTimer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so soundManager and imageManager are filled before
        // any later step uses them.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        // Turns on automatic sync for all accounts on the device.
        ContentResolver.setMasterSyncAutomatically(true);
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        // The client is kept in a static field so other code can share this connection. It is
        // rebuilt on every onCreate, replacing any earlier instance, which is disconnected first.
        if (Constants.mGoogleApiClient != null) {
            Constants.mGoogleApiClient.disconnect();
        }
        Constants.mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API)
                .addScope(Games.SCOPE_GAMES)
                .build();
        setContentView(R.layout.activity_main);
        // Binding must follow setContentView, because it looks up the @BindView ids in the layout
        // just set; the spinner and card views are used right after.
        ButterKnife.bind(this);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.supported_games,
                R.layout.custom_spinner_item);
        adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position becomes a game through CardGameByValue, so the order of the
                // supported_games array must agree with what that method maps each position to.
                cardGame = CardGame.CardGameByValue(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Four sample cards, one for each of the CardColor values used here, shown on the start
        // screen only; they differ just in color and image name.
        final Card card1 = new Card(0, CardType.NORMAL, CardColor.COPAS,
                "ic_type_copa_small");
        final Card card2 = new Card(0, CardType.NORMAL, CardColor.SYOUF,
                "ic_type_espada_small");
        final Card card3 = new Card(0, CardType.NORMAL, CardColor.ZRAWET,
                "ic_type_basto_small");
        final Card card4 = new Card(0, CardType.NORMAL, CardColor.DHEB,
                "ic_type_oro_small");

        cardLayout1.setCard(card1);
        cardLayout2.setCard(card2);
        cardLayout3.setCard(card3);
        cardLayout4.setCard(card4);
        // First tick after one second, then one every second. Each tick posts its work to the UI
        // thread because the card views may only be touched there. Example: ticks 0, 1, 2 and 3
        // flip card1 to card4, and tick 4 gives 4 % 4 == 0, so card1 flips again.
        mFlipTimer = new ScheduledThreadPoolExecutor(1);
        mFlipTimer.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (index % 4 == 0) {
                            cardLayout1.flipSlow();
                        } else if (index % 4 == 1) {
                            cardLayout2.flipSlow();
                        } else if (index % 4 == 2) {
                            cardLayout3.flipSlow();
                        } else {
                            cardLayout4.flipSlow();
                        }
                        // index is read and changed only inside the posted UI-thread runnable, so
                        // the timer thread never touches it.
                        index++;
                    }
                });
            }
        }, 1000, 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * Starts the chosen game on the device alone. Both Hez variants share HezActivity and are told
     * apart by the CARD_GAME extra, while Ronda has its own activity and gets no extra.
     */
    public void openPlayOffline(View view) {
        Intent intent = null;
        switch (cardGame) {
            case RONDA:
                intent = new Intent(MainActivity.this, RondaActivity.class);
                break;
            case HEZ2:
                intent = new Intent(MainActivity.this, HezActivity.class);
                intent.putExtra("CARD_GAME", CardGame.HEZ2.toString());
                break;
            case L3I9I:
                intent = new Intent(MainActivity.this, HezActivity.class);
                intent.putExtra("CARD_GAME", CardGame.L3I9I.toString());
                break;
            default:
                break;
        }


        startActivity(intent);
    }

    /**
     * Opens a real-time match for the chosen game, with GAME_TYPE set to QUICK, but only when a
     * network is up and the shared client is connected. If the client is not connected, the tap
     * only starts a connect; with no network or no client it does nothing.
     */
    public void openPlayOnline(View view) {
        if (isNetworkAvailable() && Constants.mGoogleApiClient != null) {
            if (Constants.mGoogleApiClient.isConnected()) {
                Intent intent = null;
                switch (cardGame) {
                    case RONDA:
                        intent = new Intent(MainActivity.this, RondaRealTimeActivity.class);
                        intent.putExtra("GAME_TYPE", "QUICK");
                        break;
                    case HEZ2:
                        intent = new Intent(MainActivity.this, HezRealTimeActivity.class);
                        intent.putExtra("CARD_GAME", CardGame.HEZ2.toString());
                        intent.putExtra("GAME_TYPE", "QUICK");
                        break;
                    case L3I9I:
                        intent = new Intent(MainActivity.this, HezRealTimeActivity.class);
                        intent.putExtra("CARD_GAME", CardGame.L3I9I.toString());
                        intent.putExtra("GAME_TYPE", "QUICK");
                        break;
                    default:
                        break;
                }

                startActivity(intent);

            } else
                Constants.mGoogleApiClient.connect();
        }
    }

    /**
     * Same routing and checks as openPlayOnline, but GAME_TYPE is set to FRIENDS.
     */
    public void openPlayFriends(View view) {
        if (isNetworkAvailable() && Constants.mGoogleApiClient != null) {
            if (Constants.mGoogleApiClient.isConnected()) {
                Intent intent = null;
                switch (cardGame) {
                    case RONDA:
                        intent = new Intent(MainActivity.this, RondaRealTimeActivity.class);
                        intent.putExtra("GAME_TYPE", "FRIENDS");
                        break;
                    case HEZ2:
                        intent = new Intent(MainActivity.this, HezRealTimeActivity.class);
                        intent.putExtra("CARD_GAME", CardGame.HEZ2.toString());
                        intent.putExtra("GAME_TYPE", "FRIENDS");
                        break;
                    case L3I9I:
                        intent = new Intent(this, HezRealTimeActivity.class);
                        intent.putExtra("CARD_GAME", CardGame.L3I9I.toString());
                        intent.putExtra("GAME_TYPE", "FRIENDS");
                        break;
                    default:
                        break;
                }

                startActivity(intent);
            } else
                Constants.mGoogleApiClient.connect();
        }
    }


    /**
     * Opens the system share chooser with the app name as subject and a store link built from this
     * app's package name as text.
     */
    public void openClickShare(View view) {
        String link = "https://play.google.com/store/apps/details?id=" + getPackageName();

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                getString(R.string.app_name));
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                link);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
    }

    public void openClickRate(View view) {
        // A market: URI for this package goes through a chooser, so the user picks which installed
        // app opens it.
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
        startActivity(Intent.createChooser(goToMarket, getString(R.string.rate)));
    }

    public void updateSoundBtn(View view) {
        // Shows sound_on when getSoundStatus returns 1 and sound_off for any other value.
        view.setBackgroundResource(soundManager.getSoundStatus() == 1 ? R.drawable.sound_on : R.drawable.sound_off);
    }

    public void openClickSound(View view) {
        // The status is toggled first so that the button then shows the new state.
        soundManager.updateSoundStatus();
        updateSoundBtn(view);
    }

    /**
     * Opens the achievements screen when online and connected, or starts a connect otherwise.
     * Request codes 1000 here and 8000 in openClickLeaderboard reach onActivityResult, which acts
     * only on RC_SIGN_IN, so those results are ignored.
     */
    public void openClickAchievement(View view) {
        if (isNetworkAvailable() && Constants.mGoogleApiClient != null) {
            if (Constants.mGoogleApiClient.isConnected()) {
                startActivityForResult(Games.Achievements.getAchievementsIntent(Constants.mGoogleApiClient), 1000);
            } else {
                Constants.mGoogleApiClient.connect();
            }
        }
    }

    public void openClickLeaderboard(View view) {
        if (isNetworkAvailable() && Constants.mGoogleApiClient != null) {
            if (Constants.mGoogleApiClient.isConnected()) {
                startActivityForResult(Games.Leaderboards.getLeaderboardIntent(Constants.mGoogleApiClient, getString(R.string.leaderboard_classement)
                        , 2, 0), 8000);
            } else {
                Constants.mGoogleApiClient.connect();
            }
        }
    }


    /**
     * Replaces the default back behavior with a confirm dialog; the activity finishes only through
     * its confirm button, which also disconnects the shared client.
     */
    @Override
    public void onBackPressed() {
        final View view = LayoutInflater.from(this).inflate(R.layout.exit_layout, null);
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(view);
        // Neither the back key nor a tap outside can dismiss the dialog, so one of its two buttons
        // must be used.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // A transparent window background lets the inflated layout draw its own shape.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((TextView) view.findViewById(R.id.exitText)).setText(R.string.quit_message);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        Button confirm = (Button) view.findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Constants.mGoogleApiClient.disconnect();
                MainActivity.this.finish();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        // Attributes are copied from the dialog's window and then changed, so only width and
        // height differ from its defaults: full width, height fitted to content.
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.show();
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d("hez", "connected");
        // Invitations are listened for only once connected; onResume registers again when the
        // client is already connected, and onDestroy removes the listener.
        Games.Invitations.registerInvitationListener(Constants.mGoogleApiClient, this);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A failure arriving while a resolution is pending is dropped, so only one sign-in flow
        // runs at a time.
        if (mResolvingConnectionFailure) {
            return;
        }
        Log.d("hez", "connection failed");
        mResolvingConnectionFailure = true;
        // resolveConnectionFailure returns false when no resolution could be started; the flag is
        // then cleared so a later failure may try again.
        if (!BaseGameUtils.resolveConnectionFailure(this, Constants.mGoogleApiClient, connectionResult,
                RC_SIGN_IN, getString(R.string.signin_other_error))) {
            mResolvingConnectionFailure = false;
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d("hez", "connection suspended, reconnect");
        // Reconnects at once after a suspension.
        Constants.mGoogleApiClient.connect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isNetworkAvailable() && Constants.mGoogleApiClient != null) {
            // connect is called only when the client is neither connected nor connecting, so no
            // second connect starts. When it is already connected, onConnected won't run again for
            // this resume, so the invitation listener is registered here instead.
            if (!Constants.mGoogleApiClient.isConnected() && !Constants.mGoogleApiClient.isConnecting()) {
                Constants.mGoogleApiClient.connect();
            } else if (Constants.mGoogleApiClient.isConnected()) {
                Games.Invitations.registerInvitationListener(Constants.mGoogleApiClient, this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mFlipTimer.shutdownNow();
        // Only the invitation listener is removed, and only while connected; the shared client is
        // not disconnected here.
        if (Constants.mGoogleApiClient != null && Constants.mGoogleApiClient.isConnected()) {
            Log.d("hez", "unregister invitation listener");
            Games.Invitations.unregisterInvitationListener(Constants.mGoogleApiClient);
        }
    }

    @Override
    public void onActivityResult(int request, int response, Intent data) {
        super.onActivityResult(request, response, data);
        // Only the sign-in request is handled: success reconnects and any other result shows an
        // error. Either way the resolving flag is cleared so later failures can be resolved again.
        if (request == RC_SIGN_IN) {
            mResolvingConnectionFailure = false;
            if (response == RESULT_OK) {
                Constants.mGoogleApiClient.connect();
            } else {
                BaseGameUtils.showActivityResultError(this, request, response, R.string.signin_other_error);
            }
        }
    }

    /**
     * Builds a banner for one invitation, adds it to rootLayout with a slide-down animation and
     * wires its two buttons. Accept slides it up, removes it and opens the real-time activity
     * picked by the invitation's variant. Decline tells the Games service first, then slides the
     * banner up and removes it.
     */
    private void onInvitation(final Invitation invitation) {
        final Animation slideDown = AnimationUtils.loadAnimation(this, R.anim.slide_down);
        final Animation slideUp = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        final View invitationView = LayoutInflater.from(this).inflate(R.layout.invitation_layout, null);
        Button confirm = ButterKnife.findById(invitationView, R.id.acceptBtn);
        Button cancel = ButterKnife.findById(invitationView, R.id.declineBtn);
        TextView inviter_name = ButterKnife.findById(invitationView, R.id.inviter_name);
        ImageView inviter_photo = ButterKnife.findById(invitationView, R.id.inviter_photo);
        inviter_name.setText(invitation.getInviter().getDisplayName());
        // The inviter's icon is loaded through the injected ImageManager.
        imageManager.loadImage(inviter_photo, invitation.getInviter().getIconImageUri());
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slideUp.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The banner is removed only when the slide-up ends, so it stays visible
                        // for the whole animation.
                        rootLayout.removeView(invitationView);
                        Intent intent = null;
                        // The variant number selects the game: 0 opens Ronda, 1 opens Hez with
                        // HEZ2 and 2 opens Hez with L3I9I.
                        if (invitation.getVariant() == 0) {
                            intent = new Intent(MainActivity.this, RondaRealTimeActivity.class);
                        } else if (invitation.getVariant() == 1) {
                            intent = new Intent(MainActivity.this, HezRealTimeActivity.class);
                            intent.putExtra("CARD_GAME", CardGame.HEZ2.toString());
                        } else if (invitation.getVariant() == 2) {
                            intent = new Intent(MainActivity.this, HezRealTimeActivity.class);
                            intent.putExtra("CARD_GAME", CardGame.L3I9I.toString());
                        }
                        // The invitation id lets the real-time activity join this invitation. The
                        // inviter's name and icon URI travel as strings; an inviter without an
                        // icon sends none.
                        intent.putExtra("INVITATION_ID", invitation.getInvitationId());
                        intent.putExtra("INVITOR_NAME", invitation.getInviter().getDisplayName());
                        Uri inviterImage = invitation.getInviter().getIconImageUri();
                        intent.putExtra("INVITOR_IMAGE", inviterImage == null ? null : inviterImage.toString());
                        startActivity(intent);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                invitationView.startAnimation(slideUp);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The decline is sent before the animation starts, so it goes out even though the
                // banner is still on screen.
                Games.RealTimeMultiplayer.declineInvitation(Constants.mGoogleApiClient, invitation.getInvitationId());
                slideUp.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        rootLayout.removeView(invitationView);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                invitationView.startAnimation(slideUp);
            }
        });

        // The view is added while invisible and shown once the slide-down has started, so it does
        // not appear in its final place before sliding in.
        invitationView.setVisibility(View.INVISIBLE);
        invitationView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rootLayout.addView(invitationView);
        invitationView.startAnimation(slideDown);
        invitationView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onInvitationReceived(Invitation invitation) {
        Log.d("hez", "An invitation has arrived from " + invitation.getInviter().getDisplayName());
        // Only logs the inviter's name and hands the invitation on to onInvitation, which builds
        // the banner.
        onInvitation(invitation);
    }

    @Override
    public void onInvitationRemoved(String s) {
        // Only shows a toast; the id of the removed invitation is not used.
        Toast.makeText(this, "An invitation was removed.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns true only when an active network exists and reports itself connected; with no active
     * network getActiveNetworkInfo returns null and the result is false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}

/*
 * Runs one two-player card match over Play Games real-time multiplayer and mirrors both hands on
 * each device. A room comes from an invitation, from automatch, or from the opponent picker. Room
 * callbacks keep mMatch current, and once two participants are connected the one listed first
 * builds the deck and sends it in an INIT_GAME message. Both devices then deal from the same deck
 * order and draw the same starting field card. They exchange HezTurn messages whose handlers
 * replay the opponent's move on the cpu hand and hand the turn back through moveTurn. A deal ends
 * when a hand empties or the opponent disconnects; scores are then updated and a rematch can start
 * a new deal with the starting role swapped.
 */
package cytetra.worldwide.hez;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cytetra.worldwide.carta.R;
import cytetra.worldwide.hez.beans.Card;
import cytetra.worldwide.hez.beans.HezTurn;
import cytetra.worldwide.hez.enumeration.CardColor;
import cytetra.worldwide.hez.enumeration.CardGame;
import cytetra.worldwide.hez.enumeration.CardType;
import cytetra.worldwide.hez.enumeration.PlayerAction;
import cytetra.worldwide.hez.listeners.DrawListener;
import cytetra.worldwide.hez.listeners.ViewAttachedListener;
import cytetra.worldwide.hez.views.CardLayout;
import cytetra.worldwide.hez.views.UserCardLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.google.example.games.basegameutils.BaseGameUtils;

import dagger.android.AndroidInjection;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The activity implements the connection callbacks and the room, room-status and message
 * listeners, so every network event for the match arrives here; makeBasicRoomConfigBuilder
 * registers it for each room it creates or joins.
 */
public class HezRealTimeActivity extends Activity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        RoomUpdateListener, RoomStatusUpdateListener, RealTimeMessageReceivedListener {

    private final static String TAG = "HezRealTime";
    /**
     * Connected-participant threshold used by shouldStartGame and shouldCancelGame: two connected
     * participants let a deal start, and one connected participant makes the room be left.
     */
    private final static int MIN_PLAYERS = 2;
    /**
     * Request code for the opponent picker launched by onStartMatch; onActivityResult matches it
     * to build the room from the picked invitees.
     */
    private final static int RC_SELECT_PLAYERS = 10000;
    /**
     * Request code handed to BaseGameUtils for the sign-in resolution; when its result comes back,
     * onActivityResult clears mResolvingConnectionFailure.
     */
    private final static int RC_SIGN_IN = 9001;
    /**
     * Header shown by startGame and hidden by endGame, so it is visible only while a deal is in
     * play.
     */
    @BindView(R.id.game_header)
    LinearLayout gameHeader;
    /**
     * Opponent's hand as mirrored on this device. cpuDraw adds cards to it and cpuPlayCard removes
     * them, and onCreate sets it to hide card faces.
     */
    @BindView(R.id.cpuCards)
    UserCardLayout cpuLayout;
    /**
     * Local player's hand. Its card clicks go to userCardListener, and its userCards list decides
     * a local win and which counter cards askUser previews.
     */
    @BindView(R.id.userCards)
    UserCardLayout userLayout;
    /**
     * Deck image. Its left and top are the start point of every draw and field animation, and
     * updateView attaches the draw handler to it.
     */
    @BindView(R.id.deckCard)
    ImageView deckImage;
    /**
     * Shows the upper field card; its left and top are the end point of every play animation.
     */
    @BindView(R.id.fieldCard)
    ImageView fieldImage;
    /**
     * Icon of the color currently in force, set only through setColorImage.
     */
    @BindView(R.id.fieldColor)
    ImageView fieldColorImage;
    @BindView(R.id.userPhoto)
    ImageView myPhoto;
    @BindView(R.id.oponentPhoto)
    ImageView oponentPhoto;
    /**
     * Shows scoreUser and scoreCpu as written by updateScores.
     */
    @BindView(R.id.score)
    TextView score;
    /**
     * Backgrounds behind the two photos; moveTurn swaps their selected and unselected drawables to
     * mark whose turn it is.
     */
    @BindView(R.id.backImageUser)
    View backUserPhoto;
    @BindView(R.id.backImageOponent)
    View backOponentPhoto;
    /**
     * Root layout that hosts the flying card copies and the centered turn texts for the length of
     * their animations; each is removed when its animation ends.
     */
    @BindView(R.id.game_screen)
    RelativeLayout gameScreen;
    @BindView(R.id.adView)
    AdView mAdView;
    /**
     * Application context, used to resolve card face images.
     */
    private Context ctx;
    /**
     * Deck state shared by every draw and play. deckCards is drawn from index 0, upperFieldCard is
     * the visible field card, and fieldCards holds the cards it covered. createDeck replaces it at
     * each deal.
     */
    private CardManager cardManager;
    /**
     * Color a played card may match. It is normally the upper card's color, but after a TALEB it
     * holds the color that was chosen for it.
     */
    private CardColor fieldColor;
    /**
     * True while a sign-in resolution is running; connection failures are ignored until
     * onActivityResult clears it.
     */
    private boolean mResolvingConnectionFailure = false;
    /**
     * Lets the first connection failure start the sign-in flow; onConnectionFailed sets it to
     * false before that attempt, and nothing sets it back.
     */
    private boolean mAutoStartSignInFlow = true;
    private boolean mPlaying = false;
    /**
     * True only while the local player may act; card and deck taps are ignored otherwise. moveTurn
     * sets it, and the play and draw paths clear it before their animations start.
     */
    private boolean userTurn = false;
    /**
     * Whether the interstitial has finished loading; the end-of-deal dialogs show it only when
     * this is true.
     */
    private boolean isAdLoaded = false;
    /**
     * True on the device that built and sent the deck for the current deal. It decides the dealing
     * order, which side sends GAME_START, and which side starts a rematch.
     */
    private boolean firstHand = false;
    private InterstitialAd adInter;
    private AdRequest adRequest;
    /**
     * Running HEZ2 penalty. Each HEZ2 played on either side adds its effect, and the player who
     * cannot counter draws the whole amount before it returns to 0. Both devices update their own
     * copy at the same moments.
     */
    private int piocheNum = 0;
    /**
     * Card type the local player is held to after confirming a counter; NORMAL means no
     * restriction. A play or a deck tap resets it.
     */
    private CardType userCardTypeToPlay = CardType.NORMAL;
    /**
     * Deal wins for each side, kept on this device only; nbGames is incremented on every
     * updateScores call.
     */
    private int scoreUser = 0, scoreCpu = 0, nbGames = 0;
    /**
     * Card game read from the CARD_GAME extra; it picks the deck that createDeck builds and the
     * room variant used for matching.
     */
    private CardGame cardGame = CardGame.HEZ2;
    /**
     * Latest Room passed to any room callback. Participant lookups and every message send read it,
     * so those paths need it to be set.
     */
    private Room mMatch;
    /**
     * Last turn message built or received. The send paths null it after sending, while cpuPlayCard
     * reads the color of a received TALEB from it.
     */
    private HezTurn mTurnData;
    /**
     * Rematch votes of this side and of the opponent. A new deal starts only once both are true,
     * and startGame clears both.
     */
    private boolean iWantRematch = false;
    private boolean uWantRematch = false;
    /**
     * Current waiting dialogs. The room and message callbacks fill in opponent details and choices
     * only while the matching dialog is showing.
     */
    private Dialog rematchDialog, quickDialog, friendDialog;

    @Inject
    SoundManager soundManager;

    @Inject
    UserScore userScore;

    /**
     * Loads player icons from their Uri, either straight into an ImageView or through a callback
     * that receives the drawable.
     */
    @Inject
    ImageManager imageManager;

    /**
     * Sets up the board and then takes one of three entry paths: join the invitation named in
     * INVITATION_ID, automatch when GAME_TYPE is QUICK, or launch the opponent picker. GAME_TYPE
     * must be present whenever INVITATION_ID is absent, because equals is called on it directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Injection runs before super.onCreate, so soundManager, userScore and imageManager are
        // set before anything below uses them.
        AndroidInjection.inject(this);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.game_layout);
        // Binding must follow setContentView because the bound views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);

        ctx = getApplicationContext();

        userLayout.setCardListener(userCardListener);
        // The opponent's cards are added to this hand as they are dealt and played, but their
        // faces stay hidden.
        cpuLayout.setCardsHidden(true);

        // CARD_GAME must hold the name of a CardGame constant; otherwise valueOf throws and the
        // activity fails to start.
        cardGame = CardGame.valueOf(getIntent().getStringExtra("CARD_GAME"));

        // Both ads start loading at once, so the interstitial can be ready by the end of the first
        // deal.
        loadPubInterstitial();
        loadPubBanner();

        if (getIntent().hasExtra("INVITATION_ID")) {

            String invitationId = getIntent().getStringExtra("INVITATION_ID");

            String oponentName = getIntent().getStringExtra("INVITOR_NAME");
            // INVITOR_IMAGE is absent when the inviter has no icon; the image is then null.
            String invitorImage = getIntent().getStringExtra("INVITOR_IMAGE");
            Uri oponentImage = invitorImage == null ? null : Uri.parse(invitorImage);

            // The join uses the same listeners as a created room, so the room callbacks below
            // handle an accepted invitation too.
            RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
            roomConfigBuilder.setInvitationIdToAccept(invitationId);
            Games.RealTimeMultiplayer.join(Constants.mGoogleApiClient, roomConfigBuilder.build());

            // Keeps the screen awake through the room handshake; the room callbacks clear the flag
            // when a room step fails.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // The invitee sees the inviter's name and icon from the intent right away, before any
            // room data has arrived.
            showFriendMatchDialog(oponentName, oponentImage);

        } else if (getIntent().getStringExtra("GAME_TYPE").equals("QUICK")) {
            // The dialog opens before the room request, so mMatch is still null inside it. The
            // opponent's side is filled in later by onPeersConnected or by the INIT_GAME message.
            showQuickMatchDialog();
            onQuickMatch();
        } else {
            onStartMatch();
        }
    }

    /**
     * Builds the full-width waiting dialog for automatch, showing the local player's name and
     * icon. Back and outside taps do not cancel it. The quit button leaves the room when one
     * exists and closes the activity.
     */
    private void showQuickMatchDialog() {

        View view = LayoutInflater.from(this).inflate(R.layout.quick_match_layout, null);
        quickDialog = new Dialog(this);
        quickDialog.setContentView(view);
        quickDialog.setCanceledOnTouchOutside(false);
        quickDialog.setCancelable(false);
        quickDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (mMatch != null)
                    onCancelClicked();
                quickDialog.dismiss();
                finish();
            }
        });
        quickDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The current player is read from the shared client, so the client must be connected
        // before this dialog is built.
        Player me = Games.Players.getCurrentPlayer(Constants.mGoogleApiClient);

        final ImageView quickUserPhoto = ButterKnife.findById(view, R.id.user_quick_photo);
        final TextView quickUserName = ButterKnife.findById(view, R.id.user_quick_name);

        final ImageView quickOponentPhoto = ButterKnife.findById(view, R.id.oponent_quick_photo);
        final TextView quickOponentName = ButterKnife.findById(view, R.id.oponent_quick_name);


        Button quickQuitBtn = ButterKnife.findById(view, R.id.userQuickQuitBtn);
        quickQuitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mMatch != null)
                    onCancelClicked();

                quickDialog.dismiss();
                finish();
            }
        });

        // The icon view is made visible only when the load callback runs.
        imageManager.loadImage(new ImageManager.OnImageLoadedListener() {
            @Override
            public void onImageLoaded(Uri uri, Drawable drawable, boolean b) {
                quickUserPhoto.setImageDrawable(drawable);
                quickUserPhoto.setVisibility(View.VISIBLE);
            }
        }, me.getIconImageUri());
        quickUserName.setText(me.getDisplayName());

        // The opponent is shown only when a room is already known; onCreate calls this before the
        // room request, so there the block is skipped.
        if (mMatch != null) {

            String nextParticipantId = getNextParticipantId();
            if (nextParticipantId != null) {
                Participant oponent = mMatch.getParticipant(nextParticipantId);
                quickOponentName.setText(oponent.getDisplayName());

                imageManager.loadImage(new ImageManager.OnImageLoadedListener() {
                    @Override
                    public void onImageLoaded(Uri uri, Drawable drawable, boolean b) {

                        // The progress indicator is hidden only once the opponent's icon arrives.
                        ButterKnife.findById(quickDialog, R.id.quick_progress).setVisibility(View.GONE);

                        quickOponentPhoto.setImageDrawable(drawable);
                        quickOponentPhoto.setVisibility(View.VISIBLE);
                    }
                }, oponent.getIconImageUri());
            }
        }

        // Copies the window's attributes and widens them, so the dialog spans the screen width
        // while keeping its content height; every dialog below sizes itself the same way.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = quickDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        quickDialog.show();
    }

    /**
     * Waiting dialog for the inviting side, opened from onActivityResult just before the room is
     * created. The local choice starts as replay. The opponent's name and icon appear here only if
     * mMatch already lists another participant; otherwise onRoomCreated, onPeersConnected or the
     * INIT_GAME message fill them in.
     */
    private void showFriendMatchDialog() {

        View view = LayoutInflater.from(this).inflate(R.layout.friend_layout, null);
        friendDialog = new Dialog(this);
        friendDialog.setContentView(view);
        friendDialog.setCanceledOnTouchOutside(false);
        friendDialog.setCancelable(false);
        friendDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (mMatch != null)
                    onCancelClicked();
                friendDialog.dismiss();
                finish();
            }
        });
        friendDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Player me = Games.Players.getCurrentPlayer(Constants.mGoogleApiClient);

        final ImageView userFriendPhoto = ButterKnife.findById(view, R.id.user_friend_photo);

        Button friendQuitBtn = ButterKnife.findById(view, R.id.userFriendQuitBtn);
        friendQuitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mMatch != null)
                    onCancelClicked();

                friendDialog.dismiss();
                finish();
            }
        });


        final TextView userFriendName = ButterKnife.findById(view, R.id.user_friend_name);

        final ImageView oponentFriendPhoto = ButterKnife.findById(view, R.id.oponent_friend_photo);
        final TextView oponentFriendName = ButterKnife.findById(view, R.id.oponent_friend_name);

        final TextView userFriendChoice = ButterKnife.findById(view, R.id.userFriendChoice);
        userFriendChoice.setText(R.string.replay);
        userFriendChoice.setVisibility(View.VISIBLE);

        imageManager.loadImage(new ImageManager.OnImageLoadedListener() {
            @Override
            public void onImageLoaded(Uri uri, Drawable drawable, boolean b) {
                userFriendPhoto.setImageDrawable(drawable);
            }
        }, me.getIconImageUri());
        userFriendName.setText(me.getDisplayName());


        if (mMatch != null) {

            String nextParticipantId = getNextParticipantId();
            if (nextParticipantId != null) {
                Participant oponent = mMatch.getParticipant(nextParticipantId);
                oponentFriendName.setText(oponent.getDisplayName());
                imageManager.loadImage(new ImageManager.OnImageLoadedListener() {
                    @Override
                    public void onImageLoaded(Uri uri, Drawable drawable, boolean b) {
                        oponentFriendPhoto.setImageDrawable(drawable);
                    }
                }, oponent.getIconImageUri());
            }
        }

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = friendDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        friendDialog.show();

    }

    /**
     * Waiting dialog for the invited side. The opponent's name and icon come from the invitation
     * extras, so they show before the room exists, and both players' choices start as replay.
     */
    private void showFriendMatchDialog(String oponentName, Uri oponentImage) {

        View view = LayoutInflater.from(this).inflate(R.layout.friend_layout, null);
        friendDialog = new Dialog(this);
        friendDialog.setContentView(view);
        friendDialog.setCanceledOnTouchOutside(false);
        friendDialog.setCancelable(false);
        friendDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (mMatch != null)
                    onCancelClicked();
                friendDialog.dismiss();
                finish();
            }
        });
        friendDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Player me = Games.Players.getCurrentPlayer(Constants.mGoogleApiClient);

        final ImageView userFriendPhoto = ButterKnife.findById(view, R.id.user_friend_photo);

        Button friendQuitBtn = ButterKnife.findById(view, R.id.userFriendQuitBtn);
        friendQuitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mMatch != null)
                    onCancelClicked();

                friendDialog.dismiss();
                finish();
            }
        });


        final TextView userFriendName = ButterKnife.findById(view, R.id.user_friend_name);

        final ImageView oponentFriendPhoto = ButterKnife.findById(view, R.id.oponent_friend_photo);
        final TextView oponentFriendName = ButterKnife.findById(view, R.id.oponent_friend_name);

        final TextView userFriendChoice = ButterKnife.findById(view, R.id.userFriendChoice);
        userFriendChoice.setText(R.string.replay);
        userFriendChoice.setVisibility(View.VISIBLE);

        imageManager.loadImage(new ImageManager.OnImageLoadedListener() {
            @Override
            public void onImageLoaded(Uri uri, Drawable drawable, boolean b) {
                userFriendPhoto.setImageDrawable(drawable);
            }
        }, me.getIconImageUri());
        userFriendName.setText(me.getDisplayName());


        oponentFriendName.setText(oponentName);
        imageManager.loadImage(new ImageManager.OnImageLoadedListener() {
            @Override
            public void onImageLoaded(Uri uri, Drawable drawable, boolean b) {
                oponentFriendPhoto.setImageDrawable(drawable);
            }
        }, oponentImage);

        final TextView oponentFriendChoice = ButterKnife.findById(view, R.id.oponentFriendChoice);
        oponentFriendChoice.setText(R.string.replay);
        oponentFriendChoice.setVisibility(View.VISIBLE);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = friendDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        friendDialog.show();

    }

    // Create the game here
    private void createDeck(List<Card> cards) {

        // A null list builds a fresh deck for cardGame, which the starting device does. A received
        // list rebuilds the sender's exact order, so both devices deal the same cards.
        if (cards == null) {
            cardManager = new CardManager(cardGame, false);
        } else {
            cardManager = new CardManager(cards);
        }
    }

    /**
     * Clears the board after a deal: turn and penalty are reset, the header is hidden, both hands
     * are emptied, and the deck, field and color images are removed. Scores and rematch votes are
     * kept.
     */
    private void endGame() {

        userTurn = false;
        piocheNum = 0;
        gameHeader.setVisibility(View.INVISIBLE);
        userLayout.removeAllCards();
        cpuLayout.removeAllCards();
        deckImage.setImageResource(0);
        fieldImage.setImageResource(0);
        fieldColorImage.setImageResource(0);
    }


    /**
     * Resets the board and the per-deal state, plays the shuffle sound and deals after 800 ms.
     * createDeck must already have run, since dealing draws from cardManager.
     */
    private void startGame() {

        gameHeader.setVisibility(View.VISIBLE);

        updateScores();

        userLayout.removeAllCards();
        cpuLayout.removeAllCards();
        deckImage.setImageResource(R.drawable.s_back);
        fieldImage.setImageResource(0);
        fieldColorImage.setImageResource(0);

        userCardTypeToPlay = CardType.NORMAL;
        piocheNum = 0;
        userTurn = false;
        iWantRematch = false;
        uWantRematch = false;

        soundManager.playSound(SoundManager.SHUFFLE);

        // The dealing order depends on firstHand, so both devices give the same deck cards to the
        // same player. The starting device deals the top 5 to the opponent's hand and the next 5
        // to its own. The other device deals the top 5 to its own hand and then 5 to the
        // opponent's.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (firstHand) {
                    fillCpuLayout();
                } else {
                    fillUserLayout();
                }
            }
        }, 800);

    }

    /**
     * Draws five cards into the local hand. Afterwards the starting device moves on to the field
     * card, and the other device moves on to the opponent's hand.
     */
    private void fillUserLayout() {

        userDraw(5, new DrawListener() {
            @Override
            public void onDrawFinished() {

                if (firstHand) {
                    updateView();
                } else {
                    fillCpuLayout();
                }
            }
        });
    }

    /**
     * Draws five cards into the opponent's hand. Afterwards the starting device moves on to the
     * local hand, and the other device moves on to the field card.
     */
    private void fillCpuLayout() {

        cpuDraw(5, new DrawListener() {
            @Override
            public void onDrawFinished() {

                if (firstHand) {
                    fillUserLayout();
                } else {
                    updateView();
                }
            }
        });
    }

    /**
     * Places the first NORMAL card found in the deck on the field and then arms the deck for
     * draws. Both devices hold the same deck, so they pick the same card. If the deck holds no
     * NORMAL card, no field card is set and GAME_START is not sent.
     */
    private void updateView() {

        for (Card card : cardManager.deckCards) {
            if (card.cardType == CardType.NORMAL) {
                fieldDraw(card);
                break;
            }
        }

        // The deck accepts a draw only on the user's turn. The turn is given up before the draw
        // starts, so a second tap cannot draw twice. A confirmed HEZ2 counter left unplayed draws
        // the whole penalty and sends SKIP, as declining does; any tap lifts the counter
        // restriction.
        deckImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (userTurn) {
                    moveTurn(false);
                    final boolean penalty = userCardTypeToPlay == CardType.HEZ2;
                    userCardTypeToPlay = CardType.NORMAL;
                    // Example with an effect of 2 per HEZ2: after a HEZ2 and a confirmed counter,
                    // piocheNum is 4, so a tap that plays nothing draws 4 cards and reports SKIP.
                    // The opponent's SKIP handler, seeing HEZ2 on top, then draws the same 4 on
                    // its mirror.
                    userDraw(penalty ? piocheNum : 1, new DrawListener() {
                        @Override
                        public void onDrawFinished() {
                            if (penalty) {
                                piocheNum = 0;
                            }
                            onTurnFinished(penalty ? PlayerAction.SKIP : PlayerAction.DRAW, null, null);
                        }
                    });
                }
            }

        });
    }

    // Stores the field color and shows its icon
    private void setColorImage(CardColor cardColor) {

        fieldColor = cardColor;
        // A color outside these four cases still updates fieldColor but leaves the previous icon
        // in place.
        switch (cardColor) {
            case DHEB:
                fieldColorImage.setImageResource(R.drawable.ic_type_oro_small);
                break;
            case ZRAWET:
                fieldColorImage.setImageResource(R.drawable.ic_type_basto_small);
                break;
            case COPAS:
                fieldColorImage.setImageResource(R.drawable.ic_type_copa_small);
                break;
            case SYOUF:
                fieldColorImage.setImageResource(R.drawable.ic_type_espada_small);
                break;
        }
    }

    // This method to add the card to the field card after my first draw
    private void fieldDraw(final Card selectedCard) {

        // The card leaves the deck before the animation, so later draws skip it; the other device
        // removes the same card in its own call.
        cardManager.upperFieldCard = selectedCard;
        cardManager.deckCards.remove(selectedCard);

        final CardLayout cardAnim = new CardLayout(this, selectedCard, true);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.card_width),
                (int) getResources().getDimension(R.dimen.card_height));

        // The flying copy starts at the deck's position and moves to the field image over 300 ms
        // along both axes.
        params.setMargins(deckImage.getLeft(), deckImage.getTop(), 0, 0);
        cardAnim.setLayoutParams(params);

        gameScreen.addView(cardAnim);
        ObjectAnimator transAnimationX = ObjectAnimator.ofFloat(cardAnim, "x", deckImage.getLeft(), fieldImage.getLeft());
        ObjectAnimator transAnimationY = ObjectAnimator.ofFloat(cardAnim, "y", deckImage.getTop(), fieldImage.getTop());

        transAnimationX.setDuration(300);
        transAnimationY.setDuration(300);

        transAnimationX.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

                cardAnim.flip();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the X animation has a listener. Both axes run for 300 ms, so its end marks
                // the card's arrival.
                fieldImage.setImageResource(selectedCard.getFrontCardImage(ctx));
                setColorImage(selectedCard.cardColor);

                gameScreen.removeView(cardAnim);

                // Only the second device sends GAME_START, once its own field card has landed. The
                // starting device receives it and takes the first turn through moveTurn(true).
                if (!firstHand) {
                    onTurnFinished(PlayerAction.GAME_START, null, null);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        transAnimationX.start();
        transAnimationY.start();
    }

    /**
     * Draws num cards from the top of the deck into the opponent's hand, one at a time. Each card
     * flies from the deck, and when it lands the method calls itself with num - 1. At 0 or below
     * it calls drawListener once, if one was given. A draw of 5 thus takes five 300 ms moves in a
     * row.
     */
    private void cpuDraw(final int num, final DrawListener drawListener) {

        if (num > 0) {

            // When the deck is empty, the covered field cards become the deck in their stored
            // order, without shuffling, so the new order follows from the play history alone.
            if (cardManager.deckCards.size() == 0) {
                // Reverse da discard
                Log.d(TAG, "deckCards size = 0");
                cardManager.deckCards.addAll(cardManager.fieldCards);
                cardManager.fieldCards.clear();
            }

            final Card selectedCard = cardManager.deckCards.get(0);
            cardManager.deckCards.remove(0);

            // Ajout au champ de bot cards
            final CardLayout cardAnim = new CardLayout(this, selectedCard, true);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.card_width),
                    (int) getResources().getDimension(R.dimen.card_height));

            params.setMargins(deckImage.getLeft(), deckImage.getTop(), 0, 0);
            cardAnim.setLayoutParams(params);

            gameScreen.addView(cardAnim);
            // The target position is read inside this callback, after the hand reports the new
            // card's view as attached, because the view's layout position is needed.
            cpuLayout.addCard(selectedCard, new ViewAttachedListener() {
                @Override
                public void onViewAttachedToScreen() {

                    final CardLayout cardLayout = cpuLayout.getViewByCard(selectedCard);
                    // Target x is the card's left within its row plus the row's and the hand's
                    // left. If the card would reach past the hand's width, x is clamped so the
                    // copy ends flush with the hand's right edge. Example: row left 0, card left
                    // 900, card width 100, hand width 960, hand left 20 gives 1000 > 960, so x
                    // becomes 0 + 20 + 960 - 100 = 880 instead of 920.
                    int x = ((LinearLayout) cardLayout.getParent()).getLeft() + cardLayout.getLeft() + cpuLayout.getLeft();
                    if (((LinearLayout) cardLayout.getParent()).getLeft() + cardLayout.getLeft() + cardLayout.getWidth() > cpuLayout.getWidth()) {
                        x = ((LinearLayout) cardLayout.getParent()).getLeft() + cpuLayout.getLeft() + cpuLayout.getWidth() - cardLayout.getWidth();
                    }

                    int y = ((LinearLayout) cardLayout.getParent()).getTop() + cpuLayout.getTop() + cardLayout.getTop();


                    ObjectAnimator transAnimationX = ObjectAnimator.ofFloat(cardAnim, "x", deckImage.getLeft(), x);
                    ObjectAnimator transAnimationY = ObjectAnimator.ofFloat(cardAnim, "y", deckImage.getTop(), y);

                    transAnimationX.setDuration(300);
                    transAnimationY.setDuration(300);

                    transAnimationX.addListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {

                            soundManager.playSound(SoundManager.DRAW);
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The card in the hand is shown as the flying copy is removed, and
                            // then the next card is drawn.
                            cardLayout.setVisibility(View.VISIBLE);
                            gameScreen.removeView(cardAnim);
                            cpuDraw(num - 1, drawListener);

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }
                    });
                    transAnimationX.start();
                    transAnimationY.start();

                }
            });


        } else {
            if (drawListener != null) {
                drawListener.onDrawFinished();
            }
        }

    }

    /**
     * Works like cpuDraw for the local hand, with the same recursion, empty-deck refill and edge
     * clamp, except that the flying copy is flipped as its moves start.
     */
    private void userDraw(final int num, final DrawListener drawListener) {

        if (num > 0) {

            if (cardManager.deckCards.size() == 0) {
                // Reverse da discard
                Log.d(TAG, "deckCards size = 0");
                cardManager.deckCards.addAll(cardManager.fieldCards);
                cardManager.fieldCards.clear();
            }

            // On donne la premiere carte
            final Card selectedCard = cardManager.deckCards.get(0);
            cardManager.deckCards.remove(0);

            // Ajout au champ de user cards
            final CardLayout cardAnim = new CardLayout(this, selectedCard, true);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.card_width),
                    (int) getResources().getDimension(R.dimen.card_height));

            params.setMargins(deckImage.getLeft(), deckImage.getTop(), 0, 0);
            cardAnim.setLayoutParams(params);


            gameScreen.addView(cardAnim);

            userLayout.addCard(selectedCard, new ViewAttachedListener() {
                @Override
                public void onViewAttachedToScreen() {

                    final CardLayout cardLayout = userLayout.getViewByCard(selectedCard);

                    int x = ((LinearLayout) cardLayout.getParent()).getLeft() + cardLayout.getLeft() + userLayout.getLeft();
                    if (((LinearLayout) cardLayout.getParent()).getLeft() + cardLayout.getLeft() + cardLayout.getWidth() > userLayout.getWidth()) {
                        x = ((LinearLayout) cardLayout.getParent()).getLeft() + userLayout.getLeft() + userLayout.getWidth() - cardLayout.getWidth();
                    }

                    int y = ((LinearLayout) cardLayout.getParent()).getTop() + userLayout.getTop() + cardLayout.getTop();

                    ObjectAnimator transAnimationX = ObjectAnimator.ofFloat(cardAnim, "x", deckImage.getLeft(), x);
                    ObjectAnimator transAnimationY = ObjectAnimator.ofFloat(cardAnim, "y", deckImage.getTop(), y);

                    transAnimationX.setDuration(300);
                    transAnimationY.setDuration(300);

                    transAnimationX.addListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {

                            soundManager.playSound(SoundManager.DRAW);

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            cardLayout.setVisibility(View.VISIBLE);
                            gameScreen.removeView(cardAnim);

                            userDraw(num - 1, drawListener);

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }
                    });
                    transAnimationX.start();
                    transAnimationY.start();
                    cardAnim.flip();
                }
            });

        } else {
            if (drawListener != null) {
                drawListener.onDrawFinished();
            }
        }

    }

    // Ask user after a tableau or a requested card
    private void askUser(final Card cpuCard) {

        // A TALEB here is one the local player has just played, and the new field color must be
        // picked before the turn is sent. The dialog cannot be cancelled, so play waits for a
        // pick.
        if (cpuCard.cardType == CardType.TALEB) {
            // We display the color dialog
            final Dialog chooseDialog = new Dialog(this);
            View view = LayoutInflater.from(this).inflate(R.layout.choose_color_layout, null);
            chooseDialog.setContentView(view);
            chooseDialog.setCanceledOnTouchOutside(false);
            chooseDialog.setCancelable(false);
            chooseDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            ImageView syoufColor = ButterKnife.findById(view, R.id.syouf_color);
            syoufColor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseDialog.dismiss();
                    // Each pick sets fieldColor locally first and then sends PLAY_CARD with the
                    // card and the chosen color, which the opponent's cpuPlayCard applies.
                    moveTurn(false);
                    setColorImage(CardColor.SYOUF);
                    onTurnFinished(PlayerAction.PLAY_CARD, cpuCard, CardColor.SYOUF);
                }
            });

            ImageView zrawetColor = ButterKnife.findById(view, R.id.zrawet_color);
            zrawetColor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseDialog.dismiss();
                    moveTurn(false);
                    setColorImage(CardColor.ZRAWET);
                    onTurnFinished(PlayerAction.PLAY_CARD, cpuCard, CardColor.ZRAWET);
                }
            });

            ImageView copasColor = ButterKnife.findById(view, R.id.copas_color);
            copasColor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseDialog.dismiss();
                    moveTurn(false);
                    setColorImage(CardColor.COPAS);
                    onTurnFinished(PlayerAction.PLAY_CARD, cpuCard, CardColor.COPAS);
                }
            });

            ImageView dhebColor = ButterKnife.findById(view, R.id.dheb_color);
            dhebColor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseDialog.dismiss();
                    moveTurn(false);
                    setColorImage(CardColor.DHEB);
                    onTurnFinished(PlayerAction.PLAY_CARD, cpuCard, CardColor.DHEB);
                }
            });

            chooseDialog.show();

        } else {

            // For any other special card played by the opponent, the respond dialog offers a
            // counter. It previews the local cards of the same type that share the played card's
            // number or color, and lets the player accept or decline.
            View view = LayoutInflater.from(this).inflate(R.layout.respond_layout, null);
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            LinearLayout chooseCardContent = ButterKnife.findById(view, R.id.choose_card_content);

            TextView title = ButterKnife.findById(view, R.id.titleRespondLayout);
            title.setText(R.string.counter);

            Button cancel = ButterKnife.findById(view, R.id.cancel);
            Button confirm = ButterKnife.findById(view, R.id.confirm);

            // The images are only a preview and get no click handlers, so the counter card itself
            // is still chosen in the hand. For example, against a HEZ2, a HEZ2 of the same color
            // or number is listed, while a NORMAL card is not.
            for (int i = 0; i < userLayout.userCards.size(); i++) {
                if (userLayout.userCards.get(i).cardType == cpuCard.cardType) {
                    if (userLayout.userCards.get(i).cardNumber == cpuCard.cardNumber || userLayout.userCards.get(i).cardColor == cpuCard.cardColor) {

                        ImageView userCard = new ImageView(this);
                        userCard.setAdjustViewBounds(true);

                        userCard.setImageResource(userLayout.userCards.get(i).getFrontCardImage(ctx));

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.card_width_small),
                                (int) getResources().getDimension(R.dimen.card_height_small));

                        params.setMargins((int) getResources().getDimension(R.dimen.card_margin), 0, (int) getResources().getDimension(R.dimen.card_margin), 0);

                        userCard.setLayoutParams(params);
                        chooseCardContent.addView(userCard);
                    }
                }
            }

            // Confirming gives the turn back with userCardTypeToPlay set to the played type, so
            // userCardListener accepts only a card of that type until a play or a deck tap resets
            // it.
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                    userCardTypeToPlay = cpuCard.cardType;
                    moveTurn(true);
                }
            });

            // Declining a HEZ2 first draws the whole piocheNum, then resets it and sends SKIP;
            // declining any other type sends SKIP at once. On the opponent's side, SKIP draws the
            // same count when HEZ2 is on top and simply returns the turn when REPOS is on top.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    if (cpuCard.cardType == CardType.HEZ2) {
                        userDraw(piocheNum, new DrawListener() {
                            @Override
                            public void onDrawFinished() {
                                piocheNum = 0;
                                moveTurn(false);
                                onTurnFinished(PlayerAction.SKIP, null, null);
                            }
                        });

                    } else {
                        moveTurn(false);
                        onTurnFinished(PlayerAction.SKIP, null, null);
                    }
                }
            });

            dialog.show();
        }
    }

    /**
     * The banner is shown only once it has loaded, and it is hidden if loading fails.
     */
    private void loadPubBanner() {

        AdRequest adRequestBanner = new AdRequest.Builder().build();

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                mAdView.setVisibility(View.GONE);
            }
        });

        mAdView.loadAd(adRequestBanner);
    }

    /**
     * Prepares one interstitial. isAdLoaded tracks whether it is ready, and after each close a new
     * load starts with the same request, so the next deal end can show another.
     */
    private void loadPubInterstitial() {

        adInter = new InterstitialAd(this);
        adRequest = new AdRequest.Builder().build();
        adInter.setAdUnitId(getString(R.string.ad_unit));

        adInter.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                isAdLoaded = true;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                isAdLoaded = false;
            }

            @Override
            public void onAdClosed() {
                isAdLoaded = false;
                adInter.loadAd(adRequest);
            }
        });

        adInter.loadAd(adRequest);
    }

    // Animation when the user plays a card and its listeners
    private void userPlayCard(final Card selectedCard) {

        // Get the selected card
        final CardLayout cardLayout = this.userLayout.getViewByCard(selectedCard);

        // Get the coordinates to start and finish animation at
        int x = ((LinearLayout) cardLayout.getParent()).getLeft() + cardLayout.getLeft() + userLayout.getLeft() - userLayout.getScrollX();
        // x subtracts the hand's horizontal scroll, so the copy starts where the card is seen; y
        // adds up the row, hand and card tops.
        int y = ((LinearLayout) cardLayout.getParent()).getTop() + userLayout.getTop() + cardLayout.getTop();

        final CardLayout cardAnim = new CardLayout(this, (Card) cardLayout.getTag(), false);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.card_width),
                (int) getResources().getDimension(R.dimen.card_height));
        params.setMargins(x, y, 0, 0);
        cardAnim.setLayoutParams(params);

        // The copy moves from the card's place in the hand to the field image in 300 ms.
        final ObjectAnimator transAnimationX = ObjectAnimator.ofFloat(cardAnim, "x", x, fieldImage.getLeft());
        final ObjectAnimator transAnimationY = ObjectAnimator.ofFloat(cardAnim, "y", y, fieldImage.getTop());

        transAnimationX.setDuration(300);
        transAnimationY.setDuration(300);

        transAnimationX.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // The penalty grows when the move starts, before the turn is sent at its end;
                // cpuPlayCard adds the same effect on the other device. Example: piocheNum 2 plus
                // an effect of 2 gives 4.
                if (selectedCard.cardType == CardType.HEZ2) {
                    piocheNum += selectedCard.effect;
                }
                soundManager.playSound(SoundManager.PLAY);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Add the card to field after its left
                userCardTypeToPlay = CardType.NORMAL;
                // The old upper card goes onto the covered pile before it is replaced, so
                // fieldCards holds every card played under the current one and can refill the
                // deck.
                cardManager.fieldCards.add(cardManager.upperFieldCard);
                cardManager.upperFieldCard = selectedCard;

                // Delete the card from the user layout
                userLayout.removeCard(selectedCard);
                // Put the image of the card in the field place
                fieldImage.setImageResource(cardManager.upperFieldCard.getFrontCardImage(ctx));
                // The card's own color is set here; for a TALEB, askUser replaces it with the
                // chosen color.
                setColorImage(cardManager.upperFieldCard.cardColor);
                // Remove the card animation
                gameScreen.removeView(cardAnim);

                // Check winner
                if (userLayout.userCards.size() == 0) {
                    // User win
                    onFinish(PlayerAction.PLAY_CARD, selectedCard, null);
                    scoreUser++;
                    updateScores();
                    soundManager.playSound(SoundManager.WIN);

                    userScore.incrementScore();

                    // The board is cleared before the dialog opens, so only the rematch choice
                    // remains.
                    endGame();

                    // Display a won dialog
                    final View view = LayoutInflater.from(HezRealTimeActivity.this).inflate(R.layout.rematch_layout, null);
                    rematchDialog = new Dialog(HezRealTimeActivity.this);
                    rematchDialog.setContentView(view);
                    rematchDialog.setCanceledOnTouchOutside(false);
                    rematchDialog.setCancelable(false);
                    rematchDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    TextView matchResult = ButterKnife.findById(view, R.id.match_result);
                    matchResult.setText(R.string.win);

                    final Button rematchBtn = ButterKnife.findById(view, R.id.userRematchBtn);

                    final TextView userChoice = ButterKnife.findById(view, R.id.userChoice);

                    rematchBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            userChoice.setText(R.string.replay);
                            userChoice.setVisibility(View.VISIBLE);
                            rematchBtn.setVisibility(View.GONE);
                            // Casts this side's rematch vote; rematch decides when the new deal
                            // starts.
                            rematch();
                        }
                    });

                    Button quitBtn = ButterKnife.findById(view, R.id.userQuitBtn);
                    quitBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            userChoice.setText(R.string.dont_replay);
                            userChoice.setVisibility(View.VISIBLE);
                            rematchBtn.setVisibility(View.GONE);
                            rematchDialog.dismiss();

                            onLeave();
                            finish();
                        }
                    });

                    String playerId = Games.Players.getCurrentPlayerId(Constants.mGoogleApiClient);
                    // Both participants are looked up through mMatch, which must still hold the
                    // room at this point.
                    String myParticipantId = mMatch.getParticipantId(playerId);
                    Participant me = mMatch.getParticipant(myParticipantId);

                    ImageView rematchUserPhoto = ButterKnife.findById(view, R.id.user_rematch_photo);
                    TextView rematchUserName = ButterKnife.findById(view, R.id.user_rematch_name);

                    ImageView rematchOponentPhoto = ButterKnife.findById(view, R.id.oponent_rematch_photo);
                    TextView rematchOponentName = ButterKnife.findById(view, R.id.oponent_rematch_name);

                    imageManager.loadImage(rematchUserPhoto, me.getIconImageUri());
                    rematchUserName.setText(me.getDisplayName());

                    String nextParticipantId = getNextParticipantId();
                    Participant oponent = mMatch.getParticipant(nextParticipantId);
                    imageManager.loadImage(rematchOponentPhoto, oponent.getIconImageUri());
                    rematchOponentName.setText(oponent.getDisplayName());


                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    Window window = rematchDialog.getWindow();
                    lp.copyFrom(window.getAttributes());
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(lp);

                    rematchDialog.show();
                    // The interstitial opens over the dialog only if it had finished loading.
                    if (isAdLoaded) {
                        adInter.show();
                    }
                } else {
                    // When the hand is not empty, a TALEB first asks for the color, and every
                    // other card ends the turn at once with PLAY_CARD. The receiver then decides
                    // on any counter or penalty.
                    if (selectedCard.cardType == CardType.NORMAL) {
                        moveTurn(false);
                        onTurnFinished(PlayerAction.PLAY_CARD, selectedCard, null);
                    } else if (selectedCard.cardType != CardType.NORMAL) {
                        if (selectedCard.cardType == CardType.TALEB) {
                            askUser(selectedCard);
                        } else {
                            moveTurn(false);
                            onTurnFinished(PlayerAction.PLAY_CARD, selectedCard, null);
                        }
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

        // The moves start only once the copy is attached, and at that moment the card in the hand
        // is hidden so only the moving copy is seen. The listener is set before the copy is added,
        // so the callback is already in place.
        cardAnim.setListener(new ViewAttachedListener() {
            @Override
            public void onViewAttachedToScreen() {
                cardLayout.setVisibility(View.INVISIBLE);
                transAnimationX.start();
                transAnimationY.start();
            }
        });

        gameScreen.addView(cardAnim);
    }

    // Animation when the oponent plays a card and its listeners
    private void cpuPlayCard(final Card playedCard) {

        // Get the selected card
        final CardLayout cardLayout = this.cpuLayout.getViewByCard(playedCard);

        // Obtain the card in the oponent's layout
        final Card selectedCard = (Card) cardLayout.getTag();

        // Get the coordinates to start and finish animation at
        int x = ((LinearLayout) cardLayout.getParent()).getLeft() + cardLayout.getLeft() + cpuLayout.getLeft() - cpuLayout.getScrollX();
        int y = ((LinearLayout) cardLayout.getParent()).getTop() + cpuLayout.getTop() + cardLayout.getTop();

        // The copy is flipped as it starts moving, which shows the opponent's card on its way to
        // the field.
        final CardLayout cardAnim = new CardLayout(this, (Card) cardLayout.getTag(), true);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.card_width),
                (int) getResources().getDimension(R.dimen.card_height));

        params.setMargins(x, y, 0, 0);
        cardAnim.setLayoutParams(params);

        final ObjectAnimator transAnimationX = ObjectAnimator.ofFloat(cardAnim, "x", x, fieldImage.getLeft());
        final ObjectAnimator transAnimationY = ObjectAnimator.ofFloat(cardAnim, "y", y, fieldImage.getTop());

        transAnimationX.setDuration(300);
        transAnimationY.setDuration(300);

        transAnimationX.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                cardAnim.flip();
                // piocheNum grows here just as it did on the sender's side, and the new total
                // picks the announcement sound. Example: a first HEZ2 with effect 2 gives 2, and a
                // counter brings it to 4.
                if (selectedCard.cardType == CardType.HEZ2) {
                    piocheNum += selectedCard.effect;
                    playSound(piocheNum);
                } else if (selectedCard.cardType == CardType.TALEB) {
                    soundManager.playSound(SoundManager.TALEB);
                } else if (selectedCard.cardType == CardType.REPOS) {
                    soundManager.playSound(SoundManager.REPOS);
                }
                soundManager.playSound(SoundManager.PLAY);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Add the card to field after its left
                cardManager.fieldCards.add(cardManager.upperFieldCard);
                cardManager.upperFieldCard = selectedCard;
                // Delete the card from the oponent layout
                cpuLayout.removeCard(selectedCard);
                // Put the image of the card in the field place
                fieldImage.setImageResource(cardManager.upperFieldCard.getFrontCardImage(ctx));
                setColorImage(cardManager.upperFieldCard.cardColor);
                // Remove the card animation
                gameScreen.removeView(cardAnim);

                // The opponent emptied its hand, so this side lost. The steps mirror the local win
                // path, without sending a message.
                if (cpuLayout.userCards.size() == 0) {
                    // CPU Win
                    userTurn = true;
                    scoreCpu++;
                    updateScores();
                    soundManager.playSound(SoundManager.LOSE);

                    endGame();

                    // Display a lost dialog
                    View view = LayoutInflater.from(HezRealTimeActivity.this).inflate(R.layout.rematch_layout, null);
                    rematchDialog = new Dialog(HezRealTimeActivity.this);
                    rematchDialog.setContentView(view);
                    rematchDialog.setCanceledOnTouchOutside(false);
                    rematchDialog.setCancelable(false);
                    rematchDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    TextView matchResult = ButterKnife.findById(view, R.id.match_result);
                    matchResult.setText(R.string.lose);

                    final Button rematchBtn = ButterKnife.findById(view, R.id.userRematchBtn);

                    final TextView userChoice = ButterKnife.findById(view, R.id.userChoice);

                    rematchBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            userChoice.setText(R.string.replay);
                            userChoice.setVisibility(View.VISIBLE);
                            rematchBtn.setVisibility(View.GONE);
                            rematch();
                        }
                    });

                    Button quitBtn = ButterKnife.findById(view, R.id.userQuitBtn);
                    quitBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            userChoice.setText(R.string.dont_replay);
                            userChoice.setVisibility(View.VISIBLE);
                            rematchBtn.setVisibility(View.GONE);
                            rematchDialog.dismiss();

                            onLeave();
                            finish();
                        }
                    });

                    String playerId = Games.Players.getCurrentPlayerId(Constants.mGoogleApiClient);
                    String myParticipantId = mMatch.getParticipantId(playerId);
                    Participant me = mMatch.getParticipant(myParticipantId);

                    ImageView rematchUserPhoto = ButterKnife.findById(view, R.id.user_rematch_photo);
                    TextView rematchUserName = ButterKnife.findById(view, R.id.user_rematch_name);

                    ImageView rematchOponentPhoto = ButterKnife.findById(view, R.id.oponent_rematch_photo);
                    TextView rematchOponentName = ButterKnife.findById(view, R.id.oponent_rematch_name);

                    imageManager.loadImage(rematchUserPhoto, me.getIconImageUri());
                    rematchUserName.setText(me.getDisplayName());

                    String nextParticipantId = getNextParticipantId();
                    Participant oponent = mMatch.getParticipant(nextParticipantId);
                    imageManager.loadImage(rematchOponentPhoto, oponent.getIconImageUri());
                    rematchOponentName.setText(oponent.getDisplayName());


                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    Window window = rematchDialog.getWindow();
                    lp.copyFrom(window.getAttributes());
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(lp);

                    rematchDialog.show();

                    if (isAdLoaded) {
                        adInter.show();
                    }
                } else {

                    // After a NORMAL card the turn simply passes to the local player.
                    if (selectedCard.cardType == CardType.NORMAL) {

                        moveTurn(true);

                    } else if (selectedCard.cardType != CardType.NORMAL) {
                        // For special cards the reply depends on whether hasCardType finds a card
                        // of the same type in the local hand. A TALEB is handled the same in both
                        // branches: the color sent in mTurnData is applied and the turn passes.
                        // Other types open the counter dialog when such a card exists.
                        if (userLayout.hasCardType(selectedCard)) {
                            if (selectedCard.cardType == CardType.TALEB) {

                                // Plays the sound of the announced color; any color other than the
                                // three named ones falls through to ZRAWET.
                                if (mTurnData.cardColor == CardColor.COPAS) {
                                    soundManager.playSound(SoundManager.COPAS);
                                } else if (mTurnData.cardColor == CardColor.SYOUF) {
                                    soundManager.playSound(SoundManager.SYOUF);
                                } else if (mTurnData.cardColor == CardColor.DHEB) {
                                    soundManager.playSound(SoundManager.DHEB);
                                } else {
                                    soundManager.playSound(SoundManager.ZRAWET);
                                }

                                setColorImage(mTurnData.cardColor);
                                moveTurn(true);
                            } else {
                                askUser(selectedCard);
                            }
                        } else {
                            if (selectedCard.cardType == CardType.TALEB) {

                                if (mTurnData.cardColor == CardColor.COPAS) {
                                    soundManager.playSound(SoundManager.COPAS);
                                } else if (mTurnData.cardColor == CardColor.SYOUF) {
                                    soundManager.playSound(SoundManager.SYOUF);
                                } else if (mTurnData.cardColor == CardColor.DHEB) {
                                    soundManager.playSound(SoundManager.DHEB);
                                } else {
                                    soundManager.playSound(SoundManager.ZRAWET);
                                }

                                setColorImage(mTurnData.cardColor);
                                moveTurn(true);
                            } else if (selectedCard.cardType == CardType.HEZ2) {
                                userDraw(piocheNum, new DrawListener() {
                                    @Override
                                    public void onDrawFinished() {
                                        piocheNum = 0;
                                        onTurnFinished(PlayerAction.SKIP, null, null);
                                    }
                                });
                            } else {
                                // Any other type that cannot be answered, such as REPOS, costs the
                                // turn. SKIP is sent straight back, and the opponent, seeing REPOS
                                // on top, takes the turn again.
                                onTurnFinished(PlayerAction.SKIP, null, null);
                            }
                        }
                    }

                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

        cardAnim.setListener(new ViewAttachedListener() {
            @Override
            public void onViewAttachedToScreen() {
                cardLayout.setVisibility(View.INVISIBLE);
                transAnimationX.start();
                transAnimationY.start();
            }
        });

        gameScreen.addView(cardAnim);
    }

    // Listener when the user select a card in his layout
    private View.OnClickListener userCardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (userTurn) {

                Card selectedCard = (Card) v.getTag();

                // A card is playable if it matches the upper card's number or the current
                // fieldColor and, after a confirmed counter, is also of userCardTypeToPlay. For
                // example, with a 5 on top, fieldColor COPAS and no restriction, any 5 or any
                // COPAS card passes; after confirming a HEZ2 counter, only HEZ2 cards with that
                // number or color pass.
                if ((selectedCard.cardNumber == cardManager.upperFieldCard.cardNumber
                        && (userCardTypeToPlay == CardType.NORMAL || selectedCard.cardType == userCardTypeToPlay)

                ) || (selectedCard.cardColor == fieldColor && (userCardTypeToPlay == CardType.NORMAL || selectedCard.cardType == userCardTypeToPlay))) {
                    // The turn is given up before the 300 ms move, so a card or deck tap during it
                    // is ignored.
                    userTurn = false;
                    userPlayCard(selectedCard);
                }
            }
        }
    };

    /**
     * Back opens a confirm dialog instead of closing the activity. The cancel button carries the
     * leave label: it leaves the room only when a room with an id exists, then closes. The confirm
     * button carries keep playing and just dismisses the dialog.
     */
    @Override
    public void onBackPressed() {

        View view = LayoutInflater.from(this).inflate(R.layout.exit_layout, null);
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView exitText = ButterKnife.findById(view, R.id.exitText);
        exitText.setText(R.string.quit_game);

        Button cancel = ButterKnife.findById(view, R.id.cancel);
        Button confirm = ButterKnife.findById(view, R.id.confirm);

        cancel.setText(R.string.leave);
        confirm.setText(R.string.keep_playing);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // You quit in a match
                if (mMatch != null && mMatch.getRoomId() != null)
                    onLeave();
                finish();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        dialog.show();
    }

    /**
     * Example: after one local win and two losses the header reads 1 - 2. nbGames goes up on every
     * call, including the one made by each startGame.
     */
    private void updateScores() {
        score.setText(scoreUser + " - " + scoreCpu);
        nbGames++;
    }

    /**
     * Picks a sound from the running HEZ2 total: 2, 4 and 6 give JOUJ, REBAA and STA, and any
     * other total gives TMENIA.
     */
    private void playSound(int num) {

        if (num == 2) {
            soundManager.playSound(SoundManager.JOUJ);
        } else if (num == 4) {
            soundManager.playSound(SoundManager.REBAA);
        } else if (num == 6) {
            soundManager.playSound(SoundManager.STA);
        } else {
            soundManager.playSound(SoundManager.TMENIA);
        }
    }

    /*
     * COMMUNICATIONS SECTION. Methods that implement the game's network
     * protocol.
     */

    @Override
    protected void onResume() {

        super.onResume();
        Log.d(TAG, "onResume(): Connecting to Google APIs");
        // Reconnects the shared client held in Constants whenever the activity resumes and the
        // client is not connected.
        if (!Constants.mGoogleApiClient.isConnected()) {
            // Request connection
            Constants.mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    // Called when we are connected to the Google APIs

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.d(TAG, "onConnected(): Connection successful");
    }

    // Called when we are disconnected from Google APIs

    @Override
    public void onConnectionSuspended(int cause) {

        Log.d(TAG, "onConnectionSuspended():  Trying to reconnect.");
        Constants.mGoogleApiClient.connect();

    }

    // Called when there's an error connecting to Google APIs (maybe user needs to grant permissions)

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        Log.d(TAG, "onConnectionFailed(): attempting to resolve");
        // Only one resolution runs at a time; while one is pending, new failures are dropped.
        if (mResolvingConnectionFailure) {
            // already resolving
            Log.d(TAG, "onConnectionFailed(): ignoring connection failure, already resolving.");
            return;
        }

        // The sign-in flow starts only for the first failure in this activity's life, and later
        // failures are only logged. The returned flag records whether a resolution actually
        // started.
        if (mAutoStartSignInFlow) {
            mAutoStartSignInFlow = false;
            mResolvingConnectionFailure = BaseGameUtils.resolveConnectionFailure(this, Constants.mGoogleApiClient,
                    connectionResult, RC_SIGN_IN, getString(R.string.signin_other_error));
        }
    }

    /**
     * Opens the opponent picker for exactly one opponent, with automatch allowed; the result
     * arrives in onActivityResult under RC_SELECT_PLAYERS.
     */
    private void onStartMatch() {
        Intent intent = Games.RealTimeMultiplayer.getSelectOpponentsIntent(Constants.mGoogleApiClient, 1, 1,
                true);

        startActivityForResult(intent, RC_SELECT_PLAYERS);
    }

    // Start an automatched game against one opponent

    private void onQuickMatch() {

        // Asks for exactly one automatched opponent, with no exclusive role bits.
        Bundle autoMatchCriteria = RoomConfig.createAutoMatchCriteria(1, 1, 0);
        RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
        roomConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);

        // The variant keeps the two card games in separate automatch pools, since automatch pairs
        // only rooms with the same variant.
        if (cardGame == CardGame.HEZ2) {
            roomConfigBuilder.setVariant(1);
        } else {
            roomConfigBuilder.setVariant(2);
        }

        RoomConfig roomConfig = roomConfigBuilder.build();
        Games.RealTimeMultiplayer.create(Constants.mGoogleApiClient, roomConfig);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    // Handle a click on the Cancel button

    private void onCancelClicked() {
        // Leaves the current room; every caller checks that mMatch is not null first.
        Games.RealTimeMultiplayer.leave(Constants.mGoogleApiClient, this, mMatch.getRoomId());
    }

    // Handle a click on the Leave button

    private void onLeave() {

        // Both branches leave the room the same way and differ only in the log line.
        if (userTurn) {
            Log.d(TAG, "leave on my turn");
            Games.RealTimeMultiplayer.leave(Constants.mGoogleApiClient, this, mMatch.getRoomId());
        } else {
            Log.d(TAG, "leave on oponent turn");
            Games.RealTimeMultiplayer.leave(Constants.mGoogleApiClient, this, mMatch.getRoomId());
        }
    }

    /**
     * Leaves the current room without sending any turn.
     */
    private void onFinish() {
        Games.RealTimeMultiplayer.leave(Constants.mGoogleApiClient, this, mMatch.getRoomId());
    }

    // Sends the winning move to the opponent

    private void onFinish(PlayerAction action, Card card, CardColor cardColor) {

        String nextParticipantId = getNextParticipantId();

        // The turn is handed over before sending, so no local tap can act while the opponent
        // answers.
        moveTurn(false);

        mTurnData = new HezTurn();
        mTurnData.cardPlayed = card;
        mTurnData.action = action;
        mTurnData.cardColor = cardColor;

        // Send to the opponent
        Games.RealTimeMultiplayer.sendReliableMessage(Constants.mGoogleApiClient, null,
                mTurnData.persist(), mMatch.getRoomId(), nextParticipantId);

        mTurnData = null;
    }

    // Ends the turn and sends the move to the opponent

    private void onTurnFinished(PlayerAction action, Card card, CardColor cardColor) {

        String nextParticipantId = getNextParticipantId();

        moveTurn(false);

        // The HezTurn carries the action, the played card and an optional color. persist turns it
        // into the bytes sent reliably to the single other participant, and unpersist rebuilds it
        // on that side.
        mTurnData = new HezTurn();
        mTurnData.cardPlayed = card;
        mTurnData.action = action;
        mTurnData.cardColor = cardColor;

        // Send to the opponent
        Games.RealTimeMultiplayer.sendReliableMessage(Constants.mGoogleApiClient, null,
                mTurnData.persist(), mMatch.getRoomId(), nextParticipantId);

        // Cleared after sending; the next received message sets it again.
        mTurnData = null;
    }

    private void showWarning(String message) {

        Log.d(TAG, message);
    }

    // Called when we get an activity result from sign-in or from selecting players

    @Override
    public void onActivityResult(int request, int response, Intent data) {

        super.onActivityResult(request, response, data);

        // A sign-in result ends the pending resolution. Success reconnects the client, and any
        // other result shows the error dialog.
        if (request == RC_SIGN_IN) {
            mResolvingConnectionFailure = false;
            if (response == RESULT_OK) {

                Constants.mGoogleApiClient.connect();
            } else {
                // Bring up an error dialog to alert the user that sign-in
                // failed.
                BaseGameUtils.showActivityResultError(this,
                        request, response, R.string.signin_other_error);
            }
        } else if (request == RC_SELECT_PLAYERS) {

            Log.d(TAG, "select players");

            // we got the result from the "select players" UI -- ready to
            // create the room
            if (response != Activity.RESULT_OK) {
                // user canceled
                return;
            }

            // get the invitee list
            final ArrayList<String> invitees = data.getStringArrayListExtra(Games.EXTRA_PLAYER_IDS);

            // get the automatch criteria
            Bundle autoMatchCriteria = null;
            // Automatch criteria are added only when the picker asked for at least one automatched
            // player; with 0, the room holds only the invitees.
            int minAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 0);
            int maxAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 0);

            if (minAutoMatchPlayers > 0) {
                autoMatchCriteria = RoomConfig.createAutoMatchCriteria(minAutoMatchPlayers,
                        maxAutoMatchPlayers, 0);
            } else {
                autoMatchCriteria = null;
            }

            RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
            Log.d(TAG, "invitees : " + invitees.toString());

            roomConfigBuilder.addPlayersToInvite(invitees);

            if (autoMatchCriteria != null) {
                roomConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
            }

            if (cardGame == CardGame.HEZ2) {
                roomConfigBuilder.setVariant(1);
            } else {
                roomConfigBuilder.setVariant(2);
            }

            RoomConfig roomConfig = roomConfigBuilder.build();
            // The waiting dialog opens before the room request, so onRoomCreated finds it showing
            // and can fill in the opponent.
            showFriendMatchDialog();
            Games.RealTimeMultiplayer.create(Constants.mGoogleApiClient, roomConfig);

            // prevent screen from sleeping during handshake
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Starts a deal from this device: it builds a fresh deck, marks this side as firstHand, shows
     * both photos and sends the deck to the opponent in INIT_GAME. The caller runs startGame right
     * after, so both sides deal from the same list.
     */
    private void startMatch(Room match) {

        Log.d(TAG, "start match");

        createDeck(null);

        // The deck is persisted before startGame deals from it, so the message carries the full
        // order.
        mTurnData = new HezTurn();
        mTurnData.action = PlayerAction.INIT_GAME;
        mTurnData.deck = cardManager.deckCards;
        // Give the started room to a local variable
        mMatch = match;
        // First member in match start first
        firstHand = true;

        String playerId = Games.Players.getCurrentPlayerId(Constants.mGoogleApiClient);
        String myParticipantId = mMatch.getParticipantId(playerId);
        Participant me = mMatch.getParticipant(myParticipantId);
        imageManager.loadImage(myPhoto, me.getIconImageUri());

        String nextParticipantId = getNextParticipantId();
        if (nextParticipantId != null) {
            Participant oponent = mMatch.getParticipant(nextParticipantId);
            imageManager.loadImage(oponentPhoto, oponent.getIconImageUri());
        }

        // send initial state to other players
        Games.RealTimeMultiplayer.sendReliableMessage(
                Constants.mGoogleApiClient,
                null,
                mTurnData.persist(),
                mMatch.getRoomId(),
                nextParticipantId
        );

    }

    /**
     * Casts this side's rematch vote: it sends REMATCH, sets iWantRematch and, if the opponent has
     * already voted, starts the new deal. Only the side that was not firstHand in the last deal
     * starts it, and startMatch then makes that side firstHand, so the starting role alternates
     * between deals.
     */
    private void rematch() {
        mTurnData = new HezTurn();
        mTurnData.action = PlayerAction.REMATCH;
        mTurnData.deck = cardManager.deckCards;

        String playerId = Games.Players.getCurrentPlayerId(Constants.mGoogleApiClient);
        String myParticipantId = mMatch.getParticipantId(playerId);
        Participant me = mMatch.getParticipant(myParticipantId);
        imageManager.loadImage(myPhoto, me.getIconImageUri());

        String nextParticipantId = getNextParticipantId();
        if (nextParticipantId != null) {
            Participant oponent = mMatch.getParticipant(nextParticipantId);
            imageManager.loadImage(oponentPhoto, oponent.getIconImageUri());
        }

        iWantRematch = true;

        Games.RealTimeMultiplayer.sendReliableMessage(
                Constants.mGoogleApiClient,
                null,
                mTurnData.persist(),
                mMatch.getRoomId(),
                nextParticipantId
        );

        // If this side voted first, nothing more happens here; the REMATCH handler runs the same
        // check when the opponent's vote arrives.
        if (rematchDialog != null && rematchDialog.isShowing()) {
            if (iWantRematch && uWantRematch) {
                if (!firstHand) {
                    // The dialog stays up for 2 s, so both votes can be seen while the new deal
                    // starts underneath it.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            rematchDialog.dismiss();
                        }
                    }, 2000);

                    // Start the match
                    startMatch(mMatch);
                    startGame();
                }
            }
        }
    }

    /**
     * Returns the first participant id in the room that is not this player's, which in a
     * two-player room is the opponent. It returns null if this player has no participant id in the
     * room or no other participant is listed.
     */
    private String getNextParticipantId() {

        String playerId = Games.Players.getCurrentPlayerId(Constants.mGoogleApiClient);
        Log.d(TAG, "current player id : " + playerId);
        String myParticipantId = mMatch.getParticipantId(playerId);
        Log.d(TAG, "current participant id : " + myParticipantId);

        ArrayList<String> participantIds = mMatch.getParticipantIds();

        for (int i = 0; i < participantIds.size(); i++) {
            if (myParticipantId != null && !participantIds.get(i).equals(myParticipantId)) {
                return participantIds.get(i);
            }
        }

        return null;

    }

    /**
     * This player's participant id in mMatch; onPeersConnected compares it with the room's first
     * id to pick the device that starts.
     */
    private String getCurrentParticipantId() {

        String playerId = Games.Players.getCurrentPlayerId(Constants.mGoogleApiClient);
        String myParticipantId = mMatch.getParticipantId(playerId);
        Log.d(TAG, "current participant id : " + myParticipantId);

        return myParticipantId;
    }

    private void showErrorMessage(String message) {

        Log.d(TAG, message);
    }

    /**
     * Sets whose turn it is and marks it by swapping the selected background between the two
     * photos; only a turn given to the local player shows the your-turn text.
     */
    private void moveTurn(boolean turn) {

        userTurn = turn;

        if (userTurn) {
            backUserPhoto.setBackgroundResource(R.drawable.back_photo_selected);
            backOponentPhoto.setBackgroundResource(R.drawable.back_photo_unselected);
            showTextInScreen(R.string.your_turn, Color.WHITE, null);
        } else {
            backOponentPhoto.setBackgroundResource(R.drawable.back_photo_selected);
            backUserPhoto.setBackgroundResource(R.drawable.back_photo_unselected);

        }
    }

    /**
     * Shows large centered text that fades in over 400 ms, stays fully visible until 800 ms and
     * fades out by 1200 ms. Then it removes itself and passes the end event to listener, which may
     * be null.
     */
    private void showTextInScreen(int textId, int color, Animator.AnimatorListener listener) {

        final TextView screenText = new TextView(this);
        screenText.setText(textId);
        screenText.setTextColor(color);
        screenText.setTextSize(40);
        screenText.setGravity(Gravity.CENTER);

        screenText.setShadowLayer(5, 2, 2, Color.BLACK);
        screenText.bringToFront();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );

        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        screenText.setLayoutParams(params);

        gameScreen.addView(screenText);
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(screenText, "alpha", 0f, 1f);
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(screenText, "alpha", 1f, 0f);

        fadeIn.setDuration(400);
        fadeOut.setDuration(400);
        fadeOut.setStartDelay(800);

        fadeOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                gameScreen.removeView(screenText);
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        fadeIn.start();
        fadeOut.start();
    }

    // Create a RoomConfigBuilder that's appropriate for your implementation
    private RoomConfig.Builder makeBasicRoomConfigBuilder() {
        // This activity is set as the room update, message and room status listener, so every room
        // built from this builder reports here.
        return RoomConfig.builder(this)
                .setMessageReceivedListener(this)
                .setRoomStatusUpdateListener(this);
    }

    /**
     * On success the room is stored and, if the friend dialog is open and an opponent is already
     * listed, that opponent's name and icon are shown. On failure only the keep-screen-on flag is
     * cleared.
     */
    @Override
    public void onRoomCreated(int statusCode, Room room) {
        if (statusCode == GamesStatusCodes.STATUS_OK) {
            Log.d(TAG, "on room created : " + room.getRoomId());
            Log.d(TAG, "on room created status code : " + statusCode);
            mMatch = room;
            Log.d(TAG, "room created with participants : " + room.getParticipantIds().toString());
            String nextParticipantId = getNextParticipantId();
            if (friendDialog != null && friendDialog.isShowing()) {
                if (nextParticipantId != null) {
                    final Participant oponent = mMatch.getParticipant(nextParticipantId);

                    final TextView oponentFriendName = ButterKnife.findById(friendDialog, R.id.oponent_friend_name);

                    oponentFriendName.setText(oponent.getDisplayName());

                    imageManager.loadImage(new ImageManager.OnImageLoadedListener() {
                        @Override
                        public void onImageLoaded(Uri uri, Drawable drawable, boolean b) {
                            ImageView oponentFriendPhoto = ButterKnife.findById(friendDialog, R.id.oponent_friend_photo);
                            oponentFriendPhoto.setImageDrawable(drawable);
                        }
                    }, oponent.getIconImageUri());
                }
            }
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Stores the joined room; a failure clears the keep-screen-on flag.
     */
    @Override
    public void onJoinedRoom(int statusCode, Room room) {
        if (statusCode == GamesStatusCodes.STATUS_OK) {
            Log.d(TAG, "on joined room : " + room.getRoomId());

            // Give the room to a local variable
            mMatch = room;

        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

    }

    @Override
    public void onLeftRoom(int statusCode, String s) {

        Log.d(TAG, "on left room : " + s);
    }

    /**
     * Stores the connected room; a failure clears the keep-screen-on flag.
     */
    @Override
    public void onRoomConnected(int statusCode, Room room) {
        if (statusCode == GamesStatusCodes.STATUS_OK) {
            Log.d(TAG, "on room connected : " + room.getRoomId());

            mMatch = room;

        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Decodes each message into mTurnData and replays it. INIT_GAME starts a deal as the second
     * device, GAME_START gives the first turn, PLAY_CARD and DRAW mirror the opponent's move, SKIP
     * resolves the REPOS or HEZ2 left on the field, and REMATCH records the opponent's vote.
     */
    @Override
    public void onRealTimeMessageReceived(RealTimeMessage realTimeMessage) {

        byte[] data = realTimeMessage.getMessageData();

        mTurnData = HezTurn.unpersist(data);

        if (mTurnData.action == PlayerAction.INIT_GAME) {

            // This side did not build the deck, so it deals in the second order and later sends
            // GAME_START.
            firstHand = false;

            String playerId = Games.Players.getCurrentPlayerId(Constants.mGoogleApiClient);
            String myParticipantId = mMatch.getParticipantId(playerId);
            Participant me = mMatch.getParticipant(myParticipantId);
            imageManager.loadImage(myPhoto, me.getIconImageUri());

            String nextParticipantId = getNextParticipantId();
            if (quickDialog != null && quickDialog.isShowing()) {
                if (nextParticipantId != null) {
                    final Participant oponent = mMatch.getParticipant(nextParticipantId);

                    ButterKnife.findById(quickDialog, R.id.userQuickQuitBtn).setVisibility(View.INVISIBLE);

                    final TextView oponentQuickName = ButterKnife.findById(quickDialog, R.id.oponent_quick_name);

                    oponentQuickName.setText(oponent.getDisplayName());

                    imageManager.loadImage(new ImageManager.OnImageLoadedListener() {
                        @Override
                        public void onImageLoaded(Uri uri, Drawable drawable, boolean b) {

                            ButterKnife.findById(quickDialog, R.id.quick_progress).setVisibility(View.GONE);

                            ImageView oponentQuickPhoto = ButterKnife.findById(quickDialog, R.id.oponent_quick_photo);
                            oponentQuickPhoto.setImageDrawable(drawable);
                            ButterKnife.findById(quickDialog, R.id.oponent_quick_photo).setVisibility(View.VISIBLE);
                        }
                    }, oponent.getIconImageUri());

                    // The dialog closes after 2 s, so both players see who joined.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            quickDialog.dismiss();
                        }
                    }, 2000);
                }
            }

            if (rematchDialog != null && rematchDialog.isShowing()) {
                ButterKnife.findById(rematchDialog, R.id.userQuitBtn).setVisibility(View.INVISIBLE);

                final TextView oponentChoice = ButterKnife.findById(rematchDialog, R.id.oponentChoice);

                oponentChoice.setText(R.string.replay);
                ButterKnife.findById(rematchDialog, R.id.oponentChoice).setVisibility(View.VISIBLE);

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        rematchDialog.dismiss();
                    }
                }, 2000);

            } else if (friendDialog != null && friendDialog.isShowing()) {
                if (nextParticipantId != null) {
                    final Participant oponent = mMatch.getParticipant(nextParticipantId);

                    final TextView oponentFriendName = ButterKnife.findById(friendDialog, R.id.oponent_friend_name);

                    oponentFriendName.setText(oponent.getDisplayName());

                    imageManager.loadImage(new ImageManager.OnImageLoadedListener() {
                        @Override
                        public void onImageLoaded(Uri uri, Drawable drawable, boolean b) {
                            ImageView oponentFriendPhoto = ButterKnife.findById(friendDialog, R.id.oponent_friend_photo);
                            oponentFriendPhoto.setImageDrawable(drawable);
                        }
                    }, oponent.getIconImageUri());

                    TextView oponentChoice = ButterKnife.findById(friendDialog, R.id.oponentFriendChoice);

                    oponentChoice.setText(R.string.replay);
                    ButterKnife.findById(friendDialog, R.id.oponentFriendChoice).setVisibility(View.VISIBLE);
                    ButterKnife.findById(friendDialog, R.id.userFriendQuitBtn).setVisibility(View.INVISIBLE);

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            friendDialog.dismiss();
                        }
                    }, 2000);
                }
            }

            // Rebuilds the sender's deck in its order before startGame deals from it.
            createDeck(mTurnData.deck);

            if (nextParticipantId != null) {
                Participant oponent = mMatch.getParticipant(nextParticipantId);
                imageManager.loadImage(oponentPhoto, oponent.getIconImageUri());
            }

            startGame();
        } else if (mTurnData.action == PlayerAction.GAME_START) {

            Log.d(TAG, "game started");
            // Turn of current member
            moveTurn(true);

        } else if (mTurnData.action == PlayerAction.PLAY_CARD) {

            // cpuPlayCard looks up the card named in the message in the mirrored hand.
            cpuPlayCard(mTurnData.cardPlayed);
        } else if (mTurnData.action == PlayerAction.DRAW) {

            // The opponent drew one card. The mirror takes the same top card, and then the turn
            // passes to the local player.
            cpuDraw(1, new DrawListener() {
                @Override
                public void onDrawFinished() {
                    moveTurn(true);
                }
            });
        } else if (mTurnData.action == PlayerAction.SKIP) {
            // SKIP is read against the upper field card. With REPOS on top the opponent lost its
            // turn, which comes straight here. With HEZ2 on top the opponent took the penalty,
            // which is drawn into its mirrored hand before the turn passes. With any other upper
            // card this branch does nothing.
            if (cardManager.upperFieldCard.cardType == CardType.REPOS) {
                moveTurn(true);
            } else if (cardManager.upperFieldCard.cardType == CardType.HEZ2) {
                cpuDraw(piocheNum, new DrawListener() {
                    @Override
                    public void onDrawFinished() {
                        piocheNum = 0;
                        moveTurn(true);
                    }
                });
            }

        } else if (mTurnData.action == PlayerAction.REMATCH) {

            // Records the opponent's vote. As in rematch, the new deal starts only once this side
            // has voted too and was not firstHand.
            uWantRematch = true;

            if (rematchDialog != null && rematchDialog.isShowing()) {

                final TextView oponentChoice = ButterKnife.findById(rematchDialog, R.id.oponentChoice);

                oponentChoice.setText(R.string.replay);
                ButterKnife.findById(rematchDialog, R.id.oponentChoice).setVisibility(View.VISIBLE);

                if (iWantRematch && uWantRematch) {
                    if (!firstHand) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                rematchDialog.dismiss();
                            }
                        }, 2000);

                        // Start the match
                        startMatch(mMatch);
                        startGame();
                    }
                }
            }
        }

    }

    /**
     * Each status callback stores the room it reports, so mMatch follows the latest participant
     * data.
     */
    @Override
    public void onRoomConnecting(Room room) {

        Log.d(TAG, "room connecting : " + room.getRoomId());
        mMatch = room;
    }

    @Override
    public void onRoomAutoMatching(Room room) {

        Log.d(TAG, "room automatching : " + room.getRoomId());
        mMatch = room;
    }

    @Override
    public void onPeerInvitedToRoom(Room room, List<String> list) {

        Log.d(TAG, "on peer invited");
        mMatch = room;
    }

    /**
     * A decline marks the open rematch or friend dialog with the opponent's no-replay choice, and
     * in the rematch dialog it also hides the replay button. With neither dialog open, the room is
     * left without a leave listener when too few participants remain connected.
     */
    @Override
    public void onPeerDeclined(Room room, List<String> list) {

        Log.d(TAG, "on peer declined");
        mMatch = room;

        if (rematchDialog != null && rematchDialog.isShowing()) {
            final TextView oponentChoice = ButterKnife.findById(rematchDialog, R.id.oponentChoice);

            oponentChoice.setText(R.string.dont_replay);
            ButterKnife.findById(rematchDialog, R.id.oponentChoice).setVisibility(View.VISIBLE);
            ButterKnife.findById(rematchDialog, R.id.userRematchBtn).setVisibility(View.GONE);
        } else if (friendDialog != null && friendDialog.isShowing()) {

            final TextView oponentFriendChoice = ButterKnife.findById(friendDialog, R.id.oponentFriendChoice);

            oponentFriendChoice.setText(R.string.dont_replay);
            ButterKnife.findById(friendDialog, R.id.oponentFriendChoice).setVisibility(View.VISIBLE);

        } else {
            if (!mPlaying) {
                // If not enough players are left for the game to go on,
                // leave the room.
                if (shouldCancelGame(room)) {
                    Games.RealTimeMultiplayer.leave(Constants.mGoogleApiClient,
                            null, room.getRoomId());

                    getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        }
    }

    @Override
    public void onPeerJoined(Room room, List<String> list) {
        Log.d(TAG, "on peer joined");
        mMatch = room;

        String nextParticipantId = getNextParticipantId();
        Log.d(TAG, "next participant : " + nextParticipantId);
    }

    @Override
    public void onPeerLeft(Room room, List<String> list) {
        Log.d(TAG, "on peer left");
        mMatch = room;
    }

    @Override
    public void onConnectedToRoom(final Room room) {
        Log.d(TAG, "connected to room : " + room.getRoomId());
        mMatch = room;
    }

    /**
     * Losing the room while the rematch dialog is open marks the opponent as not replaying.
     * Otherwise the opponent-left text is shown, and when it ends this side is given the deal and
     * a win dialog offering only quit. In both cases the room is left right away, before the text
     * animation finishes.
     */
    @Override
    public void onDisconnectedFromRoom(final Room room) {
        Log.d(TAG, "disconnected from room : " + room.getRoomId());
        mMatch = room;

        if (rematchDialog != null && rematchDialog.isShowing()) {
            final TextView oponentChoice = ButterKnife.findById(rematchDialog, R.id.oponentChoice);

            oponentChoice.setText(R.string.dont_replay);
            ButterKnife.findById(rematchDialog, R.id.oponentChoice).setVisibility(View.VISIBLE);
            ButterKnife.findById(rematchDialog, R.id.userRematchBtn).setVisibility(View.GONE);
        } else {

            showTextInScreen(R.string.oponent_left, Color.WHITE, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Scoring happens when the 1200 ms text animation ends, not at the moment of
                    // disconnect.
                    scoreUser++;
                    updateScores();
                    soundManager.playSound(SoundManager.WIN);

                    userScore.incrementScore();

                    endGame();

                    // Display a won dialog
                    final View view = LayoutInflater.from(HezRealTimeActivity.this).inflate(R.layout.rematch_layout, null);
                    rematchDialog = new Dialog(HezRealTimeActivity.this);
                    rematchDialog.setContentView(view);
                    rematchDialog.setCanceledOnTouchOutside(false);
                    rematchDialog.setCancelable(false);
                    rematchDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            rematchDialog.dismiss();
                            finish();
                        }
                    });
                    rematchDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    TextView matchResult = ButterKnife.findById(view, R.id.match_result);
                    matchResult.setText(R.string.win);

                    final Button rematchBtn = ButterKnife.findById(view, R.id.userRematchBtn);
                    rematchBtn.setVisibility(View.GONE);

                    Button quitBtn = ButterKnife.findById(view, R.id.userQuitBtn);
                    quitBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            rematchDialog.dismiss();
                            finish();
                        }
                    });

                    // Participant data here comes from the room object stored when the disconnect
                    // was reported.
                    String playerId = Games.Players.getCurrentPlayerId(Constants.mGoogleApiClient);
                    String myParticipantId = mMatch.getParticipantId(playerId);
                    Participant me = mMatch.getParticipant(myParticipantId);

                    ImageView rematchUserPhoto = ButterKnife.findById(view, R.id.user_rematch_photo);
                    TextView rematchUserName = ButterKnife.findById(view, R.id.user_rematch_name);

                    ImageView rematchOponentPhoto = ButterKnife.findById(view, R.id.oponent_rematch_photo);
                    TextView rematchOponentName = ButterKnife.findById(view, R.id.oponent_rematch_name);

                    imageManager.loadImage(rematchUserPhoto, me.getIconImageUri());
                    rematchUserName.setText(me.getDisplayName());

                    String nextParticipantId = getNextParticipantId();
                    Participant oponent = mMatch.getParticipant(nextParticipantId);
                    imageManager.loadImage(rematchOponentPhoto, oponent.getIconImageUri());
                    rematchOponentName.setText(oponent.getDisplayName());


                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    Window window = rematchDialog.getWindow();
                    lp.copyFrom(window.getAttributes());
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(lp);

                    rematchDialog.show();
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }

        Games.RealTimeMultiplayer.leave(Constants.mGoogleApiClient, this, room
                .getRoomId());

        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Once at least two participants are connected, fills in whichever waiting dialog is open and
     * closes it after 2 s. Only the participant listed first in the room starts the deal with
     * startMatch and startGame; the other side waits for INIT_GAME.
     */
    @Override
    public void onPeersConnected(Room room, List<String> list) {

        Log.d(TAG, "on peers connected to room : " + room.getRoomId());
        Log.d(TAG, "on peers connected creator id : " + room.getCreatorId());

        for (String s : room.getParticipantIds()) {
            Log.d(TAG, "participant id : " + s);
        }

        mMatch = room;

        if (!mPlaying) {
            if (shouldStartGame(room)) {

                // New match !
                String nextParticipantId = getNextParticipantId();

                if (quickDialog != null && quickDialog.isShowing()) {

                    if (nextParticipantId != null) {
                        final Participant oponent = mMatch.getParticipant(nextParticipantId);

                        final TextView oponentQuickName = ButterKnife.findById(quickDialog, R.id.oponent_quick_name);

                        oponentQuickName.setText(oponent.getDisplayName());

                        ButterKnife.findById(quickDialog, R.id.userQuickQuitBtn).setVisibility(View.INVISIBLE);

                        imageManager.loadImage(new ImageManager.OnImageLoadedListener() {
                            @Override
                            public void onImageLoaded(Uri uri, Drawable drawable, boolean b) {

                                ButterKnife.findById(quickDialog, R.id.quick_progress).setVisibility(View.GONE);

                                ImageView oponentQuickPhoto = ButterKnife.findById(quickDialog, R.id.oponent_quick_photo);
                                oponentQuickPhoto.setImageDrawable(drawable);
                                ButterKnife.findById(quickDialog, R.id.oponent_quick_photo).setVisibility(View.VISIBLE);
                            }
                        }, oponent.getIconImageUri());

                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                quickDialog.dismiss();
                            }
                        }, 2000);
                    }

                    if (nextParticipantId != null) {
                        Participant oponent = mMatch.getParticipant(nextParticipantId);
                        imageManager.loadImage(oponentPhoto, oponent.getIconImageUri());
                    }

                    // Comparing this player's id with the room's first participant id picks a
                    // single starter; the other device gets the deck by message.
                    if (room.getParticipantIds().get(0).equals(getCurrentParticipantId())) {
                        // Start the match
                        startMatch(room);
                        startGame();
                    }

                }

                if (rematchDialog != null && rematchDialog.isShowing()) {

                    final TextView oponentChoice = ButterKnife.findById(rematchDialog, R.id.oponentChoice);

                    oponentChoice.setText(R.string.replay);
                    ButterKnife.findById(rematchDialog, R.id.oponentChoice).setVisibility(View.VISIBLE);
                    ButterKnife.findById(rematchDialog, R.id.userQuitBtn).setVisibility(View.INVISIBLE);

                    if (nextParticipantId != null) {
                        Participant oponent = mMatch.getParticipant(nextParticipantId);
                        imageManager.loadImage(oponentPhoto, oponent.getIconImageUri());
                    }

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            rematchDialog.dismiss();
                        }
                    }, 2000);

                    if (room.getParticipantIds().get(0).equals(getCurrentParticipantId())) {
                        // Start the match
                        startMatch(room);
                        startGame();
                    }

                }

                if (friendDialog != null && friendDialog.isShowing()) {

                    final TextView oponentFriendChoice = ButterKnife.findById(friendDialog, R.id.oponentFriendChoice);

                    oponentFriendChoice.setText(R.string.replay);
                    ButterKnife.findById(friendDialog, R.id.oponentFriendChoice).setVisibility(View.VISIBLE);
                    ButterKnife.findById(friendDialog, R.id.userFriendQuitBtn).setVisibility(View.INVISIBLE);


                    if (nextParticipantId != null) {

                        final Participant oponent = mMatch.getParticipant(nextParticipantId);

                        imageManager.loadImage(oponentPhoto, oponent.getIconImageUri());

                        final TextView oponentFriendName = ButterKnife.findById(friendDialog, R.id.oponent_friend_name);

                        oponentFriendName.setText(oponent.getDisplayName());
                    }

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            friendDialog.dismiss();
                        }
                    }, 2000);
                    if (room.getParticipantIds().get(0).equals(getCurrentParticipantId())) {
                        // Start the match
                        startMatch(room);
                        startGame();
                    }

                }

            }
        }

    }

    /**
     * Leaves the room once fewer than two participants remain connected; both branches act the
     * same.
     */
    @Override
    public void onPeersDisconnected(Room room, List<String> list) {

        Log.d(TAG, "on peers disconnected");
        mMatch = room;

        if (mPlaying) {
            // If not enough players are left for the game to go on,
            // leave the room.
            if (shouldCancelGame(room)) {
                Games.RealTimeMultiplayer.leave(Constants.mGoogleApiClient,
                        this, room.getRoomId());
                getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } else {
            // before game starts. If there are not enough players,
            // finish the game.
            if (shouldCancelGame(room)) {
                Games.RealTimeMultiplayer.leave(Constants.mGoogleApiClient,
                        this, room.getRoomId());
                getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }

    }

    @Override
    public void onP2PConnected(final String peerId) {
    }

    @Override
    public void onP2PDisconnected(String s) {
    }

    // Returns whether there are enough players to start the game
    boolean shouldStartGame(Room room) {
        // Counts only participants currently connected to the room. Example: with two participants
        // of which one is connected the count is 1, which is below 2, so this returns false.
        int connectedPlayers = 0;
        for (Participant p : room.getParticipants()) {
            if (p.isConnectedToRoom())
                ++connectedPlayers;
        }
        return connectedPlayers >= MIN_PLAYERS;
    }


    // Returns whether the room is in a state where the game should be canceled

    boolean shouldCancelGame(Room room) {
        // Uses the same count with the opposite test: one connected participant returns true, two
        // return false.
        int connectedPlayers = 0;
        for (Participant p : room.getParticipants()) {
            if (p.isConnectedToRoom())
                ++connectedPlayers;
        }

        return connectedPlayers < MIN_PLAYERS;
    }
}

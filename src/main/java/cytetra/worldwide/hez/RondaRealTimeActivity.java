/*
 * Runs one two-player Ronda card match over Google Play Games real-time multiplayer. A room is
 * created or joined in one of three ways: quick auto-match, picking a friend, or accepting an
 * invitation. Once two participants are connected, the participant listed first in the room deals
 * the deck and sends it as an INIT_GAME message. Each local move is animated and scored on this
 * device, then sent to the other device as a HezTurn through onTurnFinished, and
 * onRealTimeMessageReceived replays the opponent's move through cpuPlayCard. Both play paths share
 * userTurn, canPlay, points, lastEat, the CardManager state and the score and captured-card
 * counters, and waiting, rematch and quit dialogs frame the game.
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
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
import cytetra.worldwide.hez.enumeration.PlayerAction;
import cytetra.worldwide.hez.listeners.DrawListener;
import cytetra.worldwide.hez.listeners.ViewAttachedListener;
import cytetra.worldwide.hez.views.CardLayout;
import cytetra.worldwide.hez.views.FieldCardLayout;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

public class RondaRealTimeActivity extends Activity
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        RoomUpdateListener, RoomStatusUpdateListener, RealTimeMessageReceivedListener {

    /**
     * Request code for the opponent picker launched by onStartMatch; onActivityResult matches it
     * to build and create the friend room.
     */
    private final static int RC_SELECT_PLAYERS = 10000;

    /**
     * Request code handed to the sign-in resolution flow; a result with this code clears
     * mResolvingConnectionFailure and reconnects when the result is OK.
     */
    private final static int RC_SIGN_IN = 9001;

    /**
     * Connected-participant count that shouldStartGame requires and below which shouldCancelGame
     * reports true.
     */
    private final static int MIN_PLAYERS = 2;

    /**
     * Latest room snapshot, overwritten by every room callback so participant lookups use current
     * data. It stays null until the first room callback arrives, which is why the dialog quit
     * handlers check it before leaving.
     */
    private Room mMatch;

    @BindView(R.id.game_screen)
    RelativeLayout gameScreen;

    /**
     * The opponent's hand. The rest of the class calls it cpu, but it is filled and emptied by
     * replaying the other device's moves, and its cards are drawn face down.
     */
    @BindView(R.id.cpuCards)
    UserCardLayout cpuLayout;
    @BindView(R.id.userCards)
    UserCardLayout userLayout;
    @BindView(R.id.fieldCards)
    FieldCardLayout fieldLayout;

    @BindView(R.id.cpuDeckCard)
    ImageView cpuDeckImage;
    @BindView(R.id.cpuDeckCardCount)
    TextView cpuDeckCount;
    @BindView(R.id.deckCard)
    ImageView deckImage;
    @BindView(R.id.userDeckCard)
    ImageView userDeckImage;
    @BindView(R.id.userDeckCardCount)
    TextView userDeckCount;

    @BindView(R.id.backImageUser)
    View backUserPhoto;
    @BindView(R.id.backImageOponent)
    View backOponentPhoto;

    @BindView(R.id.userPhoto)
    ImageView myPhoto;
    @BindView(R.id.oponentPhoto)
    ImageView oponentPhoto;

    @BindView(R.id.score)
    TextView score;

    @BindView(R.id.userDeck)
    RelativeLayout userDeck;

    @BindView(R.id.cpuDeck)
    RelativeLayout cpuDeck;

    @BindView(R.id.adView)
    AdView mAdView;

    @BindView(R.id.game_header)
    LinearLayout gameHeader;

    /**
     * Injected in onCreate before any view work, so all three are ready when the first dialog or
     * sound is used.
     */
    @Inject
    SoundManager soundManager;

    @Inject
    ImageManager imageManager;

    @Inject
    UserScore userScore;

    /**
     * Each waiting dialog is checked with isShowing in the room and message callbacks, which
     * decide from that which dialog to update with the opponent's details and then dismiss.
     */
    private Dialog quickDialog;
    private Dialog friendDialog;
    private Dialog rematchDialog;

    /**
     * The interstitial is shown at the end of a match only when isAdLoaded is true; the listener
     * clears the flag and reloads the ad after it is closed.
     */
    private InterstitialAd adInter;
    private AdRequest adRequest;
    private boolean isAdLoaded = false;

    private boolean mPlaying = false;
    /**
     * True on the device that called startMatch and dealt, false on the device that received
     * INIT_GAME. Together with the parity of nbGames it decides which hand is dealt first and who
     * plays first in each deal.
     */
    private boolean firstHand = false;
    /**
     * userTurn mirrors whose turn the screen shows and is set only through moveTurn. canPlay is a
     * separate gate that opens when a local move may start and closes on the tap, so taps during
     * an animation are ignored.
     */
    private boolean userTurn;
    private boolean canPlay;
    /**
     * Match points per side; a capture or end-of-deck tally that pushes either side above 40 ends
     * the match.
     */
    private int scoreUser = 0;
    private int scoreCpu = 0;
    /**
     * Counts startGame calls in this activity, one per full deal of a deck, and is never reset.
     * Its parity alternates who receives cards first and who leads.
     */
    private int nbGames = 0;
    /**
     * Cards captured in the current deck by each side; shown under each capture pile and converted
     * into points when the deck runs out.
     */
    private int cardsUser = 0;
    private int cardsCpu = 0;
    /**
     * Pending bonus for answering the opponent's most recently laid card with the same number. It
     * is 0 normally, grows by 5 each time the answer can itself be answered, and is added to the
     * capturer's score, then reset to 0.
     */
    private int points = 0;
    /**
     * True when the local player made the most recent capture. When the deck is exhausted it
     * decides who collects the cards still on the field.
     */
    private boolean lastEat = false;
    /**
     * Set by endGame and cleared by startGame, so the score check after a capture cannot end the
     * same match twice.
     */
    private boolean gameFinished = false;

    // used to decide which cards the user can play
    private int userCardNumberToPlay = 0;

    /**
     * The message being built or the one just decoded. onTurnFinished sets it to null after
     * sending, while the other senders leave the last message in place.
     */
    private HezTurn mTurnData;
    /**
     * Holds deckCards, fieldCards and upperFieldCard for the current deck; createDeck replaces it
     * for each deal.
     */
    private CardManager cardManager;
    /**
     * Sign-in guards: the first flag blocks a second resolution while one is running, and the
     * second limits automatic sign-in resolution to the first failure.
     */
    private boolean mResolvingConnectionFailure = false;
    private boolean mAutoStartSignInFlow = true;

    /**
     * Set when this player and the opponent respectively ask for a rematch. When both are set, the
     * device with firstHand false restarts the match as the new dealer.
     */
    private boolean iWantRematch = false;
    private boolean uWantRematch = false;

    /**
     * Handles taps on the local hand; the tapped view's tag carries the Card it shows.
     */
    private View.OnClickListener userCardListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Ignores taps when it is not the user's turn or a move is already under way.
            if (userTurn && canPlay) {
                Card selectedCard = (Card) view.getTag();
                // Any card is allowed when no number is forced; otherwise only a card whose number
                // equals userCardNumberToPlay is accepted and other taps are ignored.
                if (userCardNumberToPlay == 0 || (userCardNumberToPlay > 0 && selectedCard.cardNumber == userCardNumberToPlay)) {
                    // Both gates are cleared before the animation starts, so a second tap during
                    // the move cannot launch another card.
                    canPlay = false;
                    userCardNumberToPlay = 0;
                    userPlayCard(selectedCard);
                }
            }
        }
    };

    /**
     * Sets up views and ads, then picks one of three start paths from the intent. An INVITATION_ID
     * extra joins the invited room. A GAME_TYPE of QUICK creates an auto-match room. Anything else
     * opens the opponent picker, and the friend room is created in onActivityResult.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Dependencies are injected before super.onCreate, so the injected fields exist before any
        // later step in this method uses them.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ronda);

        ButterKnife.bind(this);

        // Taps on the local hand go to userCardListener; the opponent's hand is drawn face down.
        userLayout.setCardListener(userCardListener);
        cpuLayout.setCardsHidden(true);
        loadPubInterstitial();
        loadPubBanner();

        // Invitation path: accepts the invitation by id and shows the friend dialog straight away
        // with the inviter's name and image taken from the extras. The image Uri is null when no
        // image extra was sent.
        if(getIntent().hasExtra("INVITATION_ID")){
            String invitationId = getIntent().getStringExtra("INVITATION_ID");
            String oponentName = getIntent().getStringExtra("INVITOR_NAME");
            String invitorImage = getIntent().getStringExtra("INVITOR_IMAGE");
            Uri oponentImage = invitorImage == null ? null : Uri.parse(invitorImage);
            RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
            roomConfigBuilder.setInvitationIdToAccept(invitationId);
            // The outcome of the join arrives asynchronously in onJoinedRoom and the room status
            // callbacks.
            Games.RealTimeMultiplayer.join(Constants.mGoogleApiClient,roomConfigBuilder.build());
            // The screen stays on while the room forms; the failure callbacks and
            // onDisconnectedFromRoom clear the flag.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            showFriendMatchDialog(oponentName, oponentImage);
        }else if(getIntent().getStringExtra("GAME_TYPE").equals("QUICK")){
            // The dialog is shown before the room is created, so later callbacks find quickDialog
            // showing and can fill in the opponent.
            showQuickMatchDialog();
            onQuickMatch();
        }else{
            onStartMatch();
        }
    }

    /**
     * Builds the full-width waiting dialog for auto-match. It cannot be dismissed by back or an
     * outside touch, so the quit button is its exit: that button leaves the room when one exists
     * and finishes the activity. The local name and photo are filled at once. The opponent is
     * filled only if the room already holds another participant; otherwise onPeersConnected or the
     * INIT_GAME message fills it later.
     */
    private void showQuickMatchDialog(){

        View quickLayout = LayoutInflater.from(this).inflate(R.layout.quick_match_layout, null);

        quickDialog = new Dialog(this);
        quickDialog.setContentView(quickLayout);
        quickDialog.setCanceledOnTouchOutside(false);
        quickDialog.setCancelable(false);
        quickDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if(mMatch != null){
                    onCancelClicked();
                }
                quickDialog.dismiss();
                finish();
            }
        });
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        quickDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Player me = Games.Players.getCurrentPlayer(Constants.mGoogleApiClient);

        final ImageView quickUserPhoto = ButterKnife.findById(quickLayout, R.id.user_quick_photo);
        TextView quickUserName = ButterKnife.findById(quickLayout, R.id.user_quick_name);

        final ImageView quickOponentPhoto = ButterKnife.findById(quickLayout, R.id.oponent_quick_photo);
        TextView quickOponentName = ButterKnife.findById(quickLayout, R.id.oponent_quick_name);

        Button quickQuitBtn = ButterKnife.findById(quickLayout, R.id.userQuickQuitBtn);
        quickQuitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mMatch != null){
                    onCancelClicked();
                }
                quickDialog.dismiss();
                finish();
            }
        });

        // Photos load asynchronously; the photo view is made visible only once its drawable
        // arrives.
        imageManager.loadImage(new ImageManager.OnImageLoadedListener() {
            @Override
            public void onImageLoaded(Uri uri, Drawable drawable, boolean b) {
                quickUserPhoto.setImageDrawable(drawable);
                quickUserPhoto.setVisibility(View.VISIBLE);
            }
        }, me.getIconImageUri());
        quickUserName.setText(me.getDisplayName());

        // mMatch is null until a room callback has arrived, so the opponent section is skipped in
        // that case.
        if(mMatch != null){
            String oponentId = getNextParticipantId();
            if (oponentId != null) {
                Participant oponent = mMatch.getParticipant(oponentId);
                quickOponentName.setText(oponent.getDisplayName());
                imageManager.loadImage(new ImageManager.OnImageLoadedListener() {
                    @Override
                    public void onImageLoaded(Uri uri, Drawable drawable, boolean b) {
                        // The progress indicator is hidden only once the opponent's photo has
                        // loaded.
                        ButterKnife.findById(quickDialog,R.id.quick_progress).setVisibility(View.GONE);
                        quickOponentPhoto.setImageDrawable(drawable);
                        quickOponentPhoto.setVisibility(View.VISIBLE);
                    }
                }, oponent.getIconImageUri());
            }
        }

        LayoutParams lp = new LayoutParams();
        Window window = quickDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        //This makes the dialog take up the full width
        lp.width = LayoutParams.MATCH_PARENT;
        // Height follows the content, while the width is forced to the full screen.
        lp.height = LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        quickDialog.show();
    }

    /**
     * Waiting dialog for the player who picked a friend and created the room. The local choice
     * label is preset to the replay text. The opponent's name and photo are filled here only if
     * the room already has another participant; otherwise onRoomCreated, onPeersConnected or
     * INIT_GAME fills them.
     */
    private void showFriendMatchDialog(){

        View friendLayout = LayoutInflater.from(this).inflate(R.layout.friend_layout, null);

        friendDialog = new Dialog(this);
        friendDialog.setContentView(friendLayout);
        friendDialog.setCanceledOnTouchOutside(false);
        friendDialog.setCancelable(false);
        friendDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if(mMatch != null){
                    onCancelClicked();
                }
                friendDialog.dismiss();
                finish();
            }
        });
        friendDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Player me = Games.Players.getCurrentPlayer(Constants.mGoogleApiClient);

        final ImageView userFriendPhoto = ButterKnife.findById(friendLayout, R.id.user_friend_photo);

        Button friendQuitBtn = ButterKnife.findById(friendLayout, R.id.userFriendQuitBtn);
        friendQuitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mMatch != null){
                    onCancelClicked();
                }
                friendDialog.dismiss();
                finish();
            }
        });


        TextView userFriendName = ButterKnife.findById(friendLayout, R.id.user_friend_name);

        final ImageView oponentFriendPhoto = ButterKnife.findById(friendLayout, R.id.oponent_friend_photo);
        TextView oponentFriendName = ButterKnife.findById(friendLayout, R.id.oponent_friend_name);

        TextView userFriendChoice = ButterKnife.findById(friendLayout, R.id.userFriendChoice);
        userFriendChoice.setText(R.string.replay);
        userFriendChoice.setVisibility(View.VISIBLE);

        imageManager.loadImage(new ImageManager.OnImageLoadedListener() {
            @Override
            public void onImageLoaded(Uri uri, Drawable drawable, boolean b) {
                userFriendPhoto.setImageDrawable(drawable);
            }
        }, me.getIconImageUri());
        userFriendName.setText(me.getDisplayName());

        if(mMatch != null){
            String oponentId = getNextParticipantId();
            if (oponentId != null) {
                Participant oponent = mMatch.getParticipant(oponentId);
                oponentFriendName.setText(oponent.getDisplayName());
                imageManager.loadImage(new ImageManager.OnImageLoadedListener() {
                    @Override
                    public void onImageLoaded(Uri uri, Drawable drawable, boolean b) {
                        oponentFriendPhoto.setImageDrawable(drawable);
                    }
                }, oponent.getIconImageUri());
            }
        }

        LayoutParams lp = new LayoutParams();
        Window window = friendDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        //This makes the dialog take up the full width
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        friendDialog.show();
    }

    /**
     * Waiting dialog for the invited player. The opponent's name and image come from the
     * invitation extras, so both are shown at once, and both choice labels are preset to the
     * replay text because both sides have agreed to play.
     */
    private void showFriendMatchDialog(String name, Uri image){
        View friendLayout = LayoutInflater.from(this).inflate(R.layout.friend_layout, null);

        friendDialog = new Dialog(this);
        friendDialog.setContentView(friendLayout);
        friendDialog.setCanceledOnTouchOutside(false);
        friendDialog.setCancelable(false);
        friendDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if(mMatch != null){
                    onCancelClicked();
                }
                friendDialog.dismiss();
                finish();
            }
        });
        friendDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Player me = Games.Players.getCurrentPlayer(Constants.mGoogleApiClient);

        final ImageView userFriendPhoto = ButterKnife.findById(friendLayout, R.id.user_friend_photo);

        Button friendQuitBtn = ButterKnife.findById(friendLayout, R.id.userFriendQuitBtn);
        friendQuitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mMatch != null){
                    onCancelClicked();
                }
                friendDialog.dismiss();
                finish();
            }
        });

        TextView userFriendName = ButterKnife.findById(friendLayout, R.id.user_friend_name);

        final ImageView oponentFriendPhoto = ButterKnife.findById(friendLayout, R.id.oponent_friend_photo);
        TextView oponentFriendName = ButterKnife.findById(friendLayout, R.id.oponent_friend_name);

        TextView userFriendChoice = ButterKnife.findById(friendLayout, R.id.userFriendChoice);
        userFriendChoice.setText(R.string.replay);
        userFriendChoice.setVisibility(View.VISIBLE);

        imageManager.loadImage(new ImageManager.OnImageLoadedListener() {
            @Override
            public void onImageLoaded(Uri uri, Drawable drawable, boolean b) {
                userFriendPhoto.setImageDrawable(drawable);
            }
        }, me.getIconImageUri());
        userFriendName.setText(me.getDisplayName());

        oponentFriendName.setText(name);
        imageManager.loadImage(new ImageManager.OnImageLoadedListener() {
            @Override
            public void onImageLoaded(Uri uri, Drawable drawable, boolean b) {
                oponentFriendPhoto.setImageDrawable(drawable);
            }
        }, image);

        TextView oponentFriendChoice = ButterKnife.findById(friendLayout, R.id.oponentFriendChoice);
        oponentFriendChoice.setText(R.string.replay);
        oponentFriendChoice.setVisibility(View.VISIBLE);

        LayoutParams lp = new LayoutParams();
        Window window = friendDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        //This makes the dialog take up the full width
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        friendDialog.show();
    }

    /**
     * Ends the match. It marks gameFinished, clears every hand, the field and the deck images,
     * blocks input and resets the captured counts. It plays the win or lose sound, and a tie
     * counts as a win and increments the stored user score. It then shows a full-width,
     * non-cancelable rematch dialog with both players and shows the interstitial when one has
     * loaded. Rematch sends a REMATCH message through rematch(); quit leaves the room and
     * finishes.
     */
    private void endGame() {

        gameFinished = true;

        userLayout.removeAllCards();
        cpuLayout.removeAllCards();
        fieldLayout.removeAllCards();

        // Resource id 0 clears the image, so the deck and capture piles appear empty until
        // startGame restores the card backs.
        deckImage.setImageResource(0);
        userDeckImage.setImageResource(0);
        cpuDeckImage.setImageResource(0);
        userDeckCount.setText("");
        cpuDeckCount.setText("");
        userTurn = false;
        canPlay = false;
        cardsUser = 0;
        cardsCpu = 0;
        // Only a strictly higher opponent score is a loss; equal scores take the win branch.
        if (scoreCpu > scoreUser) {
            soundManager.playSound(SoundManager.LOSE);
        } else {
            soundManager.playSound(SoundManager.WIN);
            userScore.incrementScore();
        }

        View rematchLayout = LayoutInflater.from(this).inflate(R.layout.rematch_layout, null);

        rematchDialog = new Dialog(this);
        rematchDialog.setContentView(rematchLayout);
        rematchDialog.setCanceledOnTouchOutside(false);
        rematchDialog.setCancelable(false);
        rematchDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView matchResult = ButterKnife.findById(rematchLayout, R.id.match_result);
        if (scoreCpu > scoreUser) {
            matchResult.setText(R.string.lose);
        } else {
            matchResult.setText(R.string.win);
        }

        final Button rematchBtn = ButterKnife.findById(rematchLayout, R.id.userRematchBtn);
        final TextView userChoice = ButterKnife.findById(rematchLayout, R.id.userChoice);
        // The button hides itself after one press, so only one REMATCH message is sent from this
        // dialog.
        rematchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                userChoice.setText(R.string.replay);
                userChoice.setVisibility(View.VISIBLE);
                rematchBtn.setVisibility(View.GONE);
                rematch();
            }
        });

        Button quitBtn = ButterKnife.findById(rematchLayout, R.id.userQuitBtn);
        // Quitting leaves the room; the opponent then sees its own rematch dialog marked as not
        // replaying through onPeerDeclined or onDisconnectedFromRoom.
        quitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                userChoice.setText(R.string.dont_replay);
                userChoice.setVisibility(View.VISIBLE);
                rematchBtn.setVisibility(View.GONE);
                rematchDialog.dismiss();
                onLeave();
                finish();
            }
        });

        // Participants are read from mMatch, which the room callbacks set before any match starts.
        String myId = Games.Players.getCurrentPlayerId(Constants.mGoogleApiClient);
        String myParticipantId = mMatch.getParticipantId(myId);
        Participant me = mMatch.getParticipant(myParticipantId);
        ImageView rematchUserPhoto = ButterKnife.findById(rematchLayout, R.id.user_rematch_photo);
        TextView rematchUserName = ButterKnife.findById(rematchLayout, R.id.user_rematch_name);

        ImageView rematchOponentPhoto = ButterKnife.findById(rematchLayout, R.id.oponent_rematch_photo);
        TextView rematchOponentName = ButterKnife.findById(rematchLayout, R.id.oponent_rematch_name);

        imageManager.loadImage(rematchUserPhoto, me.getIconImageUri());
        rematchUserName.setText(me.getDisplayName());

        // getNextParticipantId gives the first participant other than the local one, which is the
        // only opponent in a two-player room.
        String oponentId = getNextParticipantId();
        Participant oponent = mMatch.getParticipant(oponentId);
        imageManager.loadImage(rematchOponentPhoto, oponent.getIconImageUri());
        rematchOponentName.setText(oponent.getDisplayName());


        Window window = rematchDialog.getWindow();
        LayoutParams lp = new LayoutParams();
        lp.copyFrom(window.getAttributes());
        //This makes the dialog take up the full width
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        rematchDialog.show();
        // The header stays hidden behind the dialog until startGame shows it again.
        gameHeader.setVisibility(View.INVISIBLE);

        if (isAdLoaded) {
            adInter.show();
        }
    }

    /**
     * A null list builds a fresh deck for Ronda. A received list rebuilds the CardManager from
     * that exact order, which is how both devices end up with the same deck.
     */
    private void createDeck(List<Card> savedDeckCards) {
        if (savedDeckCards == null) {
            cardManager = new CardManager(CardGame.RONDA, false);
        } else {
            cardManager = new CardManager(savedDeckCards);
        }
    }

    /**
     * Starts a new deal. It increments nbGames, resets the hand views, deck images and captured
     * counts without touching the match scores, plays the shuffle sound, and deals after 800 ms.
     * Worked case: on the dealer (firstHand true) with nbGames 1, the test is false, so the
     * opponent's hand is filled first. On the receiver (firstHand false) with nbGames 1, the test
     * is true, so its own hand is filled first. Both devices therefore hand the first four cards
     * to the receiver.
     */
    private void startGame() {
        gameFinished = false;
        nbGames++;
        gameHeader.setVisibility(View.VISIBLE);

        updateScores();
        userLayout.removeAllCards();
        cpuLayout.removeAllCards();
        fieldLayout.removeAllCards();
        deckImage.setImageResource(R.drawable.s_back);
        userDeckImage.setImageResource(R.drawable.s_back);
        cpuDeckImage.setImageResource(R.drawable.s_back);
        userDeckCount.setText("0");
        cpuDeckCount.setText("0");
        userTurn = false;
        cardsUser = 0;
        cardsCpu = 0;
        soundManager.playSound(SoundManager.SHUFFLE);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The same parity test is repeated in fillUserLayout and fillCpuLayout and must
                // stay identical in all three places, or the two devices deal from the shared deck
                // in different orders.
                if ((firstHand && (nbGames % 2 == 0)) || (!firstHand && ((nbGames % 2) != 0))) {
                    fillUserLayout();
                } else {
                    fillCpuLayout();
                }
            }
        }, 800);


    }

    /**
     * Draws four cards into the local hand. When this hand was dealt first, dealing continues to
     * the opponent. When it was dealt second, this device passes the lead: it sends GAME_START,
     * which makes the other device's player move first, and then scores any ronda.
     */
    private void fillUserLayout() {
        Log.d("Saad", "fillUserLayout");
        userDraw(4, new DrawListener() {
            @Override
            public void onDrawFinished() {
                if ((firstHand && (nbGames % 2 == 0)) || (!firstHand && ((nbGames % 2) != 0))) {
                    fillCpuLayout();
                } else {
                    // moveTurn(false) is called before sending, so the local player cannot act
                    // while the opponent leads.
                    moveTurn(false);
                    onTurnFinished(PlayerAction.GAME_START, null, null);
                    playersHasRonda();
                }
            }
        });
    }

    /**
     * Draws four cards into the opponent's hand. When the opponent was dealt second, both hands
     * are full, so only ronda scoring remains and this device waits for GAME_START. Otherwise it
     * goes on to fill the local hand.
     */
    private void fillCpuLayout() {
        Log.d("Saad", "fillCpuLayout");
        cpuDraw(4, new DrawListener() {
            @Override
            public void onDrawFinished() {
                if ((firstHand && (nbGames % 2 == 0)) || (!firstHand && ((nbGames % 2) != 0))) {
                    playersHasRonda();
                } else {
                    fillUserLayout();
                }
            }
        });
    }

    /**
     * Deals num cards to the opponent one at a time by recursion. Each step removes the top card
     * from the deck, flies a face-down copy from the deck image to the card's slot in 300 ms,
     * shows the real slot view and recurses with num - 1. When num reaches 0 the listener runs.
     * The deck must hold at least num cards.
     */
    private void cpuDraw(final int num, final DrawListener drawListener) {
        if (num > 0) {

            final Card selectedCard = cardManager.deckCards.get(0);
            cardManager.deckCards.remove(0);

            // The flying copy is a separate view on gameScreen; the real slot view is only made
            // visible when the flight ends.
            final CardLayout cardAnim = new CardLayout(this, selectedCard, true);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    (int) getResources().getDimension(R.dimen.card_width),
                    (int) getResources().getDimension(R.dimen.card_height));
            params.setMargins(deckImage.getLeft(), deckImage.getTop(), 0, 0);
            cardAnim.setLayoutParams(params);

            gameScreen.addView(cardAnim);
            // The target position is measured only after the new view is attached and laid out;
            // before that its coordinates would all read 0.
            cpuLayout.addCard(selectedCard, new ViewAttachedListener() {
                @Override
                public void onViewAttachedToScreen() {
                    final CardLayout cardLayout = cpuLayout.getViewByCard(selectedCard);
                    // Target x is the hand's left plus its row's left plus the card's left,
                    // clamped so the card never overhangs the hand. Example: hand width 500, card
                    // width 80, row left 0, card left 460: 460 + 80 = 540 > 500, so x becomes
                    // handLeft + 500 - 80 = handLeft + 420.
                    int cardMarginX = cpuLayout.getLeft() + ((LinearLayout) cardLayout.getParent()).getLeft() + cardLayout.getLeft();
                    if (cardLayout.getLeft() + ((LinearLayout) cardLayout.getParent()).getLeft() + cardLayout.getWidth() > cpuLayout.getWidth()) {
                        cardMarginX = cpuLayout.getLeft() + ((LinearLayout) cardLayout.getParent()).getLeft() + cpuLayout.getWidth() - cardLayout.getWidth();
                    }
                    int cardMarginY = cpuLayout.getTop() + ((LinearLayout) cardLayout.getParent()).getTop() + cardLayout.getTop();

                    ObjectAnimator transAnimationX = ObjectAnimator.ofFloat(cardAnim, "x",
                            deckImage.getLeft(), cardMarginX);
                    ObjectAnimator transAnimationY = ObjectAnimator.ofFloat(cardAnim, "y",
                            deckImage.getTop(), cardMarginY);
                    transAnimationX.setDuration(300);
                    transAnimationY.setDuration(300);

                    transAnimationX.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                            // The deck image is blanked as soon as the last card starts its
                            // flight.
                            if (cardManager.deckCards.size() == 0) {
                                deckImage.setImageResource(0);
                            }
                            soundManager.playSound(SoundManager.DRAW);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                            cardLayout.setVisibility(View.VISIBLE);
                            gameScreen.removeView(cardAnim);
                            // The next card starts only after this flight ends, so a four-card
                            // deal takes about four times 300 ms plus layout time.
                            cpuDraw(num - 1, drawListener);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            // nothing
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                            // nothing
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
     * Same one-by-one recursive deal as cpuDraw, but into the local hand, and each flying copy is
     * flipped so the card turns face up as it travels.
     */
    private void userDraw(final int num, final DrawListener drawListener) {
        if (num > 0) {

            final Card selectedCard = cardManager.deckCards.get(0);
            cardManager.deckCards.remove(0);

            final CardLayout cardAnim = new CardLayout(this, selectedCard, true);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    (int) getResources().getDimension(R.dimen.card_width),
                    (int) getResources().getDimension(R.dimen.card_height));
            params.setMargins(deckImage.getLeft(), deckImage.getTop(), 0, 0);
            cardAnim.setLayoutParams(params);

            gameScreen.addView(cardAnim);
            userLayout.addCard(selectedCard, new ViewAttachedListener() {
                @Override
                public void onViewAttachedToScreen() {
                    final CardLayout cardLayout = userLayout.getViewByCard(selectedCard);
                    int cardMarginX = userLayout.getLeft() + ((LinearLayout) cardLayout.getParent()).getLeft() + cardLayout.getLeft();
                    if (cardLayout.getLeft() + ((LinearLayout) cardLayout.getParent()).getLeft() + cardLayout.getWidth() > userLayout.getWidth()) {
                        cardMarginX = userLayout.getLeft() + ((LinearLayout) cardLayout.getParent()).getLeft() + userLayout.getWidth() - cardLayout.getWidth();
                    }
                    int cardMarginY = userLayout.getTop() + ((LinearLayout) cardLayout.getParent()).getTop() + cardLayout.getTop();

                    ObjectAnimator transAnimationX = ObjectAnimator.ofFloat(cardAnim, "x",
                            deckImage.getLeft(), cardMarginX);
                    ObjectAnimator transAnimationY = ObjectAnimator.ofFloat(cardAnim, "y",
                            deckImage.getTop(), cardMarginY);
                    transAnimationX.setDuration(300);
                    transAnimationY.setDuration(300);

                    transAnimationX.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                            if (cardManager.deckCards.size() == 0) {
                                deckImage.setImageResource(0);
                            }
                            soundManager.playSound(SoundManager.DRAW);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                            cardLayout.setVisibility(View.VISIBLE);
                            gameScreen.removeView(cardAnim);
                            userDraw(num - 1, drawListener);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            // nothing
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                            // nothing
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

    /**
     * The banner view is made visible only after an ad loads and is removed from the layout if
     * loading fails.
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
     * Creates and loads the interstitial once. isAdLoaded tracks whether it can be shown, and
     * closing it clears the flag and requests a fresh ad for the next match end.
     */
    private void loadPubInterstitial() {
        adInter = new InterstitialAd(this);
        adRequest = new AdRequest.Builder().build();
        adInter.setAdUnitId(getString(R.string.ad_unit));
        adInter.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                isAdLoaded = true;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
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

    /**
     * Animates and scores a card the local player tapped, then tells the opponent. If the field
     * holds a card with the same number, the card flies onto it, the capture is scored and both
     * cards fly to the user's pile. Otherwise the card is laid on the field and becomes
     * upperFieldCard. Either way the move is sent with onTurnFinished, unless the played card was
     * itself answered into a chain. When both hands empty, a new hand is dealt or the deck is
     * tallied.
     */
    private void userPlayCard(final Card selectedCard) {

        final CardLayout cardLayout = userLayout.getViewByCard(selectedCard);

        // Subtracting scrollX places the flying copy exactly over the tapped card even when the
        // hand is scrolled.
        final int cardMarginX = userLayout.getLeft() + ((LinearLayout) cardLayout.getParent()).getLeft() + cardLayout.getLeft() - userLayout.getScrollX();
        final int cardMarginY = userLayout.getTop() + ((LinearLayout) cardLayout.getParent()).getTop() + cardLayout.getTop();

        final CardLayout cardAnim = new CardLayout(this,
                (Card) cardLayout.getTag(), false);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                (int) getResources().getDimension(R.dimen.card_width),
                (int) getResources().getDimension(R.dimen.card_height));
        params.setMargins(cardMarginX, cardMarginY, 0, 0);
        cardAnim.setLayoutParams(params);

        gameScreen.addView(cardAnim);

        // Capture branch: getViewByCardNumber picks the field card that shares the played card's
        // number.
        if (fieldLayout.hasCardNumber(selectedCard.cardNumber)) {
            final CardLayout cardLayout2 = fieldLayout.getViewByCardNumber(selectedCard.cardNumber);

            final int cardMarginX2 = fieldLayout.getLeft() + cardLayout2.getLeft();
            final int cardMarginY2 = fieldLayout.getTop() + cardLayout2.getTop();

            ObjectAnimator transAnimationX = ObjectAnimator.ofFloat(cardAnim, "x",
                    cardMarginX, cardMarginX2);
            ObjectAnimator transAnimationY = ObjectAnimator.ofFloat(cardAnim, "y",
                    cardMarginY, cardMarginY2);
            // The copy shrinks to the field card size while flying; pivot 0,0 keeps its top-left
            // corner on the animated x and y.
            float ratio = getResources().getDimension(R.dimen.card_height_medium) / getResources().getDimension(R.dimen.card_height);
            ObjectAnimator transAnimationH = ObjectAnimator.ofFloat(cardAnim, "scaleY", ratio);
            ObjectAnimator transAnimationW = ObjectAnimator.ofFloat(cardAnim, "scaleX", ratio);
            cardAnim.setPivotX(0);
            cardAnim.setPivotY(0);
            transAnimationX.setDuration(300);
            transAnimationY.setDuration(300);
            transAnimationH.setDuration(300);
            transAnimationW.setDuration(300);

            transAnimationX.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                    cardLayout.setVisibility(View.INVISIBLE);
                    soundManager.playSound(SoundManager.PLAY);

                    // A sound is chosen only when answering the opponent's last laid card: a
                    // pending 5 or 10 gets its own sound, anything else the single-point sound.
                    if (cardManager.upperFieldCard != null && selectedCard.cardNumber == cardManager.upperFieldCard.cardNumber) {
                        if (points == 5) {
                            soundManager.playSound(SoundManager.KHAMSA);
                        } else if (points == 10) {
                            soundManager.playSound(SoundManager.ACHRA);
                        } else {
                            soundManager.playSound(SoundManager.WAHED);
                        }
                    }

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    // Answering the last laid card: if the opponent holds the same number, 5 more
                    // points are put at stake and the turn passes at once. The played card
                    // replaces the field view, nothing is captured yet, and the opponent is forced
                    // to answer. Otherwise the chain ends here: a pending 5 adds one captured
                    // card, a pending 10 adds two, and a plain answer makes points 1.
                    if (cardManager.upperFieldCard != null && selectedCard.cardNumber == cardManager.upperFieldCard.cardNumber) {
                        Log.d("Saad", "dreb");
                        Log.d("Saad", "cpu y9ed ydreb ? " + cpuLayout.hasCardNumber(selectedCard));
                        if (cpuLayout.hasCardNumber(selectedCard)) {
                            points = points + 5;
                            // The PLAY_CARD message is sent before the views change, so the other
                            // device replays this card while the chain state is the same on both
                            // sides.
                            moveTurn(!userTurn);
                            onTurnFinished(PlayerAction.PLAY_CARD, selectedCard, null);
                            cardLayout2.setCard(selectedCard);
                            userLayout.removeCard(selectedCard);
                            gameScreen.removeView(cardAnim);
                            return;
                        } else if (points == 5) {
                            cardsUser++;
                        } else if (points == 10) {
                            cardsUser = cardsUser + 2;
                        } else {
                            points++;
                        }
                    }

                    // Example: a plain answer gives points 1, so scoreUser rises by 1; a chain
                    // that stopped at 5 adds 5 points and one extra captured card.
                    scoreUser = scoreUser + points;

                    points = 0;
                    // The matched card leaves both the model list and the field view, and
                    // upperFieldCard is cleared so the next card cannot answer an old one.
                    cardManager.fieldCards.remove(cardLayout2.getTag());
                    cardManager.upperFieldCard = null;
                    fieldLayout.removeCard((Card) cardLayout2.getTag());
                    userLayout.removeCard(selectedCard);


                    // Sequence capture: after the matched number, each next number still on the
                    // field is also taken, with 7 followed by 10. Example: playing a 6 onto a
                    // field 6 while the field holds 7, 10 and 11 takes all three, and cardsUser
                    // grows by 2 + 3 = 5. The loop stops at the first missing number.
                    int cardNumber = selectedCard.cardNumber + 1;
                    if (cardNumber == 8) {
                        cardNumber = 10;
                    }

                    // Two cards for the played card and the one it matched.
                    cardsUser += 2;
                    while (fieldLayout.hasCardNumber(cardNumber)) {

                        CardLayout cardLayout3 = fieldLayout.getViewByCardNumber(cardNumber);
                        cardManager.fieldCards.remove(cardLayout3.getTag());
                        fieldLayout.removeCard((Card) cardLayout3.getTag());
                        cardNumber++;
                        if (cardNumber == 8) {
                            cardNumber = 10;
                        }
                        cardsUser++;
                    }

                    // Emptying the field earns one point and its own sound.
                    if (cardManager.fieldCards.size() == 0) {
                        soundManager.playSound(SoundManager.MISSA);
                        scoreUser++;
                    }

                    updateScores();

                    lastEat = true;

                    // Second leg: the copy flips face down and shrinks into the user's capture
                    // pile, whose counter updates when the flight ends.
                    float ratio = getResources().getDimension(R.dimen.card_height_small2) / getResources().getDimension(R.dimen.card_height);
                    ObjectAnimator transAnimationX2 = ObjectAnimator.ofFloat(cardAnim, "x", cardMarginX2, userDeck.getLeft());
                    ObjectAnimator transAnimationY2 = ObjectAnimator.ofFloat(cardAnim, "y", cardMarginY2, userDeck.getTop());
                    ObjectAnimator transAnimationH2 = ObjectAnimator.ofFloat(cardAnim, "scaleY", ratio);
                    ObjectAnimator transAnimationW2 = ObjectAnimator.ofFloat(cardAnim, "scaleX", ratio);
                    cardAnim.setPivotX(0);
                    cardAnim.setPivotY(0);
                    transAnimationX2.setDuration(300);
                    transAnimationY2.setDuration(300);
                    transAnimationH2.setDuration(300);
                    transAnimationW2.setDuration(300);
                    transAnimationX2.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                            cardAnim.flip();
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                            gameScreen.removeView(cardAnim);
                            userDeckCount.setText(cardsUser + "");
                            // Above 40 ends the match, but the move is sent first so the other
                            // device replays the capture and ends its match too.
                            if (!gameFinished && (scoreCpu > 40 || scoreUser > 40)) {
                                onTurnFinished(PlayerAction.PLAY_CARD, selectedCard, null);
                                endGame();
                            } else {
                                Log.d("Saad", "user cards : " + userLayout.userCards.size());
                                Log.d("Saad", "cpu cards : " + cpuLayout.userCards.size());
                                // Both hands are empty. The move is sent, then the next hand is
                                // dealt if cards remain, starting with the opponent's hand to
                                // match the order the other device uses through fillUserLayout.
                                if (userLayout.userCards.size() == 0 && cpuLayout.userCards.size() == 0) {
                                    onTurnFinished(PlayerAction.PLAY_CARD, selectedCard, null);
                                    if (cardManager.deckCards.size() > 0) {
                                        // Cleared so the first card of the new hand cannot count
                                        // as answering the last card of the old one.
                                        cardManager.upperFieldCard = null;
                                        fillCpuLayout();
                                    } else {

                                        // Deck exhausted: cards left on the field go to the last
                                        // capturer. When that capturer is the opponent, the
                                        // opponent also earns 5 points.
                                        if (cardManager.fieldCards.size() > 0) {
                                            if (lastEat) {
                                                cardsUser += cardManager.fieldCards.size();
                                            } else {
                                                scoreCpu += 5;
                                                cardsCpu += cardManager.fieldCards.size();
                                            }
                                            cardManager.fieldCards.clear();
                                            fieldLayout.removeAllCards();
                                        }

                                        // Only the surplus above 20 captured cards scores.
                                        // Example: cardsUser 24 adds 4 to scoreUser; otherwise,
                                        // with cardsCpu 23, scoreCpu grows by 3.
                                        if (cardsUser > 20) {
                                            scoreUser += cardsUser - 20;
                                        } else {
                                            scoreCpu += cardsCpu - 20;
                                        }

                                        // Below 41 this device only refreshes the score. The other
                                        // device, which replays this last card, creates the next
                                        // deck and sends it as NEXT_DRAW.
                                        if (scoreCpu < 41 && scoreUser < 41) {
                                            updateScores();
                                        } else {
                                            updateScores();
                                            endGame();
                                        }
                                    }
                                } else {
                                    // Normal move: the turn marker passes and onTurnFinished sends
                                    // the card, which also sets the local turn off.
                                    moveTurn(!userTurn);
                                    onTurnFinished(PlayerAction.PLAY_CARD, selectedCard, null);
                                }
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            // nothing
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                            // nothing
                        }
                    });
                    // start
                    Log.d("Saad", "start animation 2");
                    transAnimationX2.start();
                    transAnimationY2.start();
                    transAnimationH2.start();
                    transAnimationW2.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // nothing
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    // nothing
                }
            });
            // start
            transAnimationX.start();
            transAnimationY.start();
            transAnimationH.start();
            transAnimationW.start();
        } else {
            // Laying branch: the card is added to the field first, so its slot exists to measure
            // before the copy flies there.
            fieldLayout.addCard(selectedCard, new ViewAttachedListener() {
                @Override
                public void onViewAttachedToScreen() {
                    final CardLayout cardLayout2 = fieldLayout.getViewByCard(selectedCard);
                    int cardMarginX2 = fieldLayout.getLeft() + cardLayout2.getLeft();
                    int cardMarginY2 = fieldLayout.getTop() + cardLayout2.getTop();
                    float ratio = getResources().getDimension(R.dimen.card_height_medium) / getResources().getDimension(R.dimen.card_height);

                    ObjectAnimator transAnimationX = ObjectAnimator.ofFloat(cardAnim, "x",
                            cardMarginX, cardMarginX2);
                    ObjectAnimator transAnimationY = ObjectAnimator.ofFloat(cardAnim, "y",
                            cardMarginY, cardMarginY2);
                    ObjectAnimator transAnimationH = ObjectAnimator.ofFloat(cardAnim, "scaleY", ratio);
                    ObjectAnimator transAnimationW = ObjectAnimator.ofFloat(cardAnim, "scaleX", ratio);
                    cardAnim.setPivotX(0);
                    cardAnim.setPivotY(0);
                    transAnimationX.setDuration(300);
                    transAnimationY.setDuration(300);
                    transAnimationH.setDuration(300);
                    transAnimationW.setDuration(300);
                    transAnimationX.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                            cardLayout.setVisibility(View.INVISIBLE);
                            soundManager.playSound(SoundManager.PLAY);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                            // The laid card becomes upperFieldCard, the card the opponent can
                            // answer for a bonus on the next move.
                            cardManager.upperFieldCard = selectedCard;
                            cardManager.fieldCards.add(cardManager.upperFieldCard);
                            cardLayout2.setVisibility(View.VISIBLE);
                            userLayout.removeCard(selectedCard);
                            gameScreen.removeView(cardAnim);

                            Log.d("Saad", "user cards : " + userLayout.userCards.size());
                            Log.d("Saad", "cpu cards : " + cpuLayout.userCards.size());
                            if (userLayout.userCards.size() == 0 && cpuLayout.userCards.size() == 0) {
                                onTurnFinished(PlayerAction.PLAY_CARD, selectedCard, null);
                                if (cardManager.deckCards.size() > 0) {
                                    cardManager.upperFieldCard = null;
                                    fillCpuLayout();
                                } else {

                                    if (cardManager.fieldCards.size() > 0) {
                                        if (lastEat) {
                                            cardsUser += cardManager.fieldCards.size();
                                        } else {
                                            scoreCpu += 5;
                                            cardsCpu += cardManager.fieldCards.size();
                                        }
                                        cardManager.fieldCards.clear();
                                        fieldLayout.removeAllCards();
                                    }

                                    if (cardsUser > 20) {
                                        scoreUser += cardsUser - 20;
                                    } else {
                                        scoreCpu += cardsCpu - 20;
                                    }

                                    if (scoreCpu < 41 && scoreUser < 41) {
                                        updateScores();
                                    } else {
                                        updateScores();
                                        endGame();
                                    }
                                }
                            } else {
                                moveTurn(!userTurn);
                                onTurnFinished(PlayerAction.PLAY_CARD, selectedCard, null);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            // nothing
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                            // nothing
                        }
                    });

                    transAnimationX.start();
                    transAnimationY.start();
                    transAnimationH.start();
                    transAnimationW.start();
                }
            });
        }
    }

    /**
     * Replays a card the opponent played, received as PLAY_CARD, following the same capture and
     * laying rules as userPlayCard with the two sides swapped. It sends no message. It reopens
     * input by setting canPlay and giving the local player the turn, and when the deck is
     * exhausted and the match goes on, it calls nextDraw and startGame so this device deals the
     * next deck.
     */
    private void cpuPlayCard(final Card selectedCard) {

        final CardLayout cardLayout = cpuLayout.getViewByCard(selectedCard);

        final int cardMarginX = cpuLayout.getLeft() + ((LinearLayout) cardLayout.getParent()).getLeft() + cardLayout.getLeft() - cpuLayout.getScrollX();
        final int cardMarginY = cpuLayout.getTop() + ((LinearLayout) cardLayout.getParent()).getTop() + cardLayout.getTop();

        // The copy is built from the hidden card and flipped when it starts moving, so the
        // opponent's card is revealed on its way to the field.
        final CardLayout cardAnim = new CardLayout(this,
                (Card) cardLayout.getTag(), true);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                (int) getResources().getDimension(R.dimen.card_width),
                (int) getResources().getDimension(R.dimen.card_height));
        params.setMargins(cardMarginX, cardMarginY, 0, 0);
        cardAnim.setLayoutParams(params);

        gameScreen.addView(cardAnim);

        if (fieldLayout.hasCardNumber(selectedCard.cardNumber)) {
            final CardLayout cardLayout2 = fieldLayout.getViewByCardNumber(selectedCard.cardNumber);

            final int cardMarginX2 = fieldLayout.getLeft() + cardLayout2.getLeft();
            final int cardMarginY2 = fieldLayout.getTop() + cardLayout2.getTop();

            ObjectAnimator transAnimationX = ObjectAnimator.ofFloat(cardAnim, "x",
                    cardMarginX, cardMarginX2);
            ObjectAnimator transAnimationY = ObjectAnimator.ofFloat(cardAnim, "y",
                    cardMarginY, cardMarginY2);
            float ratio = getResources().getDimension(R.dimen.card_height_medium) / getResources().getDimension(R.dimen.card_height);
            ObjectAnimator transAnimationH = ObjectAnimator.ofFloat(cardAnim, "scaleY", ratio);
            ObjectAnimator transAnimationW = ObjectAnimator.ofFloat(cardAnim, "scaleX", ratio);
            cardAnim.setPivotX(0);
            cardAnim.setPivotY(0);
            transAnimationX.setDuration(300);
            transAnimationY.setDuration(300);
            transAnimationH.setDuration(300);
            transAnimationW.setDuration(300);
            transAnimationX.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                    cardLayout.setVisibility(View.INVISIBLE);
                    cardAnim.flip();

                    soundManager.playSound(SoundManager.PLAY);

                    if (cardManager.upperFieldCard != null && selectedCard.cardNumber == cardManager.upperFieldCard.cardNumber) {
                        if (points == 5) {
                            soundManager.playSound(SoundManager.KHAMSA);
                        } else if (points == 10) {
                            soundManager.playSound(SoundManager.ACHRA);
                        } else {
                            soundManager.playSound(SoundManager.WAHED);
                        }

                    }

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    if (cardManager.upperFieldCard != null && selectedCard.cardNumber == cardManager.upperFieldCard.cardNumber) {
                        Log.d("Saad", "user y9ed ydreb");
                        // If the local player holds the same number, 5 points are put at stake and
                        // the local player must answer with that number, since
                        // userCardNumberToPlay restricts the taps. Input reopens and the turn
                        // passes before any capture is scored.
                        if (userLayout.hasCardNumber(selectedCard)) {
                            points = points + 5;
                            cardLayout2.setCard(selectedCard);
                            cpuLayout.removeCard(selectedCard);
                            gameScreen.removeView(cardAnim);
                            userCardNumberToPlay = selectedCard.cardNumber;
                            canPlay = true;
                            moveTurn(!userTurn);
                            Log.d("Saad", "my turn : " + userTurn);
                            return;
                        } else if (points == 5) {
                            cardsCpu++;
                        } else if (points == 10) {
                            cardsCpu = cardsCpu + 2;
                        } else {
                            points++;
                        }
                    }

                    scoreCpu = scoreCpu + points;

                    points = 0;
                    cardManager.fieldCards.remove(cardLayout2.getTag());
                    cardManager.upperFieldCard = selectedCard;

                    fieldLayout.removeCard((Card) cardLayout2.getTag());
                    cpuLayout.removeCard(selectedCard);
                    // Marks the opponent as the last capturer for the end-of-deck share.
                    lastEat = false;

                    int cardNumber = selectedCard.cardNumber + 1;
                    if (cardNumber == 8) {
                        cardNumber = 10;
                    }
                    // Same sequence capture as the local path: played and matched cards count 2,
                    // then each following number (7 then 10) adds one.
                    cardsCpu += 2;
                    while (fieldLayout.hasCardNumber(cardNumber)) {

                        CardLayout cardLayout3 = fieldLayout.getViewByCardNumber(cardNumber);
                        cardManager.fieldCards.remove(cardLayout3.getTag());
                        fieldLayout.removeCard((Card) cardLayout3.getTag());
                        cardNumber++;
                        if (cardNumber == 8) {
                            cardNumber = 10;
                        }
                        cardsCpu++;
                    }

                    if (cardManager.fieldCards.size() == 0) {
                        soundManager.playSound(SoundManager.MISSA);
                        scoreCpu++;
                    }
                    updateScores();

                    float ratio = getResources().getDimension(R.dimen.card_height_small2) / getResources().getDimension(R.dimen.card_height);
                    ObjectAnimator transAnimationX2 = ObjectAnimator.ofFloat(cardAnim, "x",
                            cardMarginX2, cpuDeck.getLeft());
                    ObjectAnimator transAnimationY2 = ObjectAnimator.ofFloat(cardAnim, "y",
                            cardMarginY2, cpuDeck.getTop());
                    ObjectAnimator transAnimationH2 = ObjectAnimator.ofFloat(cardAnim, "scaleY", ratio);
                    ObjectAnimator transAnimationW2 = ObjectAnimator.ofFloat(cardAnim, "scaleX", ratio);
                    cardAnim.setPivotX(0);
                    cardAnim.setPivotY(0);
                    transAnimationX2.setDuration(300);
                    transAnimationY2.setDuration(300);
                    transAnimationH2.setDuration(300);
                    transAnimationW2.setDuration(300);
                    transAnimationX2.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                            cardAnim.flip();
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                            gameScreen.removeView(cardAnim);
                            cpuDeckCount.setText(cardsCpu + "");
                            // No message here: the other device already sent this move and ends
                            // its own match after its own score check.
                            if (!gameFinished && (scoreCpu > 40 || scoreUser > 40)) {
                                endGame();
                            } else {
                                Log.d("Saad", "user cards : " + userLayout.userCards.size());
                                Log.d("Saad", "cpu cards : " + cpuLayout.userCards.size());
                                if (userLayout.userCards.size() == 0 && cpuLayout.userCards.size() == 0) {
                                    // With cards still in the deck the local hand is dealt first,
                                    // mirroring the opponent-first order the other device uses.
                                    if (cardManager.deckCards.size() > 0) {
                                        cardManager.upperFieldCard = null;
                                        fillUserLayout();
                                    } else {
                                        if (cardManager.fieldCards.size() > 0) {
                                            // Mirror of the local path: when the local player
                                            // captured last, the remaining field cards and 5
                                            // points go to the local side.
                                            if (lastEat) {
                                                scoreUser += 5;
                                                cardsUser += cardManager.fieldCards.size();
                                            } else {
                                                cardsCpu += cardManager.fieldCards.size();
                                            }
                                            cardManager.fieldCards.clear();
                                            fieldLayout.removeAllCards();
                                        }

                                        if (cardsUser > 20) {
                                            scoreUser += cardsUser - 20;
                                        } else {
                                            scoreCpu += cardsCpu - 20;
                                        }

                                        // This device starts the next deck: nextDraw builds it and
                                        // sends it as NEXT_DRAW, then startGame deals it here, so
                                        // both devices deal the same order.
                                        if (scoreCpu < 41 && scoreUser < 41) {
                                            updateScores();
                                            nextDraw();
                                            startGame();
                                        } else {
                                            updateScores();
                                            endGame();
                                        }
                                    }
                                } else {

                                    // The opponent's move is done: input reopens and the turn
                                    // marker returns to the local player.
                                    canPlay = true;
                                    moveTurn(!userTurn);
                                }
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            // nothing
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                            // nothing
                        }
                    });
                    // start
                    transAnimationX2.start();
                    transAnimationY2.start();
                    transAnimationH2.start();
                    transAnimationW2.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // nothing
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    // nothing
                }
            });
            // start
            transAnimationX.start();
            transAnimationY.start();
            transAnimationH.start();
            transAnimationW.start();
        } else {
            // The card is laid on the field and becomes upperFieldCard when its flight ends,
            // giving the local player the chance to answer it.
            fieldLayout.addCard(selectedCard, new ViewAttachedListener() {
                @Override
                public void onViewAttachedToScreen() {
                    final CardLayout cardLayout2 = fieldLayout.getViewByCard(selectedCard);
                    int cardMarginX2 = fieldLayout.getLeft() + cardLayout2.getLeft();
                    int cardMarginY2 = fieldLayout.getTop() + cardLayout2.getTop();

                    ObjectAnimator transAnimationX = ObjectAnimator.ofFloat(cardAnim, "x",
                            cardMarginX, cardMarginX2);
                    ObjectAnimator transAnimationY = ObjectAnimator.ofFloat(cardAnim, "y",
                            cardMarginY, cardMarginY2);
                    float ratio = getResources().getDimension(R.dimen.card_height_medium) / getResources().getDimension(R.dimen.card_height);
                    ObjectAnimator transAnimationH = ObjectAnimator.ofFloat(cardAnim, "scaleY", ratio);
                    ObjectAnimator transAnimationW = ObjectAnimator.ofFloat(cardAnim, "scaleX", ratio);
                    cardAnim.setPivotX(0);
                    cardAnim.setPivotY(0);
                    transAnimationX.setDuration(300);
                    transAnimationY.setDuration(300);
                    transAnimationH.setDuration(300);
                    transAnimationW.setDuration(300);

                    transAnimationX.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                            cardLayout.setVisibility(View.INVISIBLE);
                            cardAnim.flip();

                            soundManager.playSound(SoundManager.PLAY);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                            cardManager.upperFieldCard = selectedCard;
                            cardManager.fieldCards.add(cardManager.upperFieldCard);
                            cardLayout2.setVisibility(View.VISIBLE);
                            cpuLayout.removeCard(selectedCard);
                            gameScreen.removeView(cardAnim);

                            Log.d("Saad", "user cards : " + userLayout.userCards.size());
                            Log.d("Saad", "cpu cards : " + cpuLayout.userCards.size());
                            if (userLayout.userCards.size() == 0 && cpuLayout.userCards.size() == 0) {
                                if (cardManager.deckCards.size() > 0) {
                                    cardManager.upperFieldCard = null;
                                    fillUserLayout();
                                } else {
                                    if (cardManager.fieldCards.size() > 0) {
                                        if (lastEat) {
                                            scoreUser += 5;
                                            cardsUser += cardManager.fieldCards.size();
                                        } else {
                                            cardsCpu += cardManager.fieldCards.size();
                                        }
                                        cardManager.fieldCards.clear();
                                        fieldLayout.removeAllCards();
                                    }

                                    if (cardsUser > 20) {
                                        scoreUser += cardsUser - 20;
                                    } else {
                                        scoreCpu += cardsCpu - 20;
                                    }

                                    if (scoreCpu < 41 && scoreUser < 41) {
                                        updateScores();
                                        nextDraw();
                                        startGame();
                                    } else {
                                        updateScores();
                                        endGame();
                                    }
                                }
                            } else {
                                canPlay = true;
                                moveTurn(!userTurn);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            // nothing
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                            // nothing
                        }
                    });

                    transAnimationX.start();
                    transAnimationY.start();
                    transAnimationH.start();
                    transAnimationW.start();
                }
            });
        }
    }

    /**
     * Replaces the default back action with a confirmation dialog, so back never closes the
     * activity directly. The left button is labelled leave and leaves the room if one exists
     * before finishing; the right one is labelled keep playing and only closes the dialog.
     */
    @Override
    public void onBackPressed() {

        View exitLayout = LayoutInflater.from(this).inflate(R.layout.exit_layout, null);

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(exitLayout);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));

        TextView textView = ButterKnife.findById(exitLayout,
                R.id.exitText);
        textView.setText(R.string.quit_game);

        Button cancel = ButterKnife.findById(exitLayout, R.id.cancel);
        Button confirm = ButterKnife.findById(exitLayout, R.id.confirm);

        cancel.setText(R.string.leave);
        confirm.setText(R.string.keep_playing);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                // A room id is required to leave, so a room that has not been created yet is
                // skipped and the activity just finishes.
                if (mMatch != null && mMatch.getRoomId() != null) {
                    onLeave();
                }
                finish();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });

        LayoutParams lp = new LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.show();
    }

    /**
     * The local score is always shown first, for example "12 - 9".
     */
    private void updateScores() {
        score.setText(scoreUser + " - " + scoreCpu);
    }

    /**
     * Scores ronda at the start of a deal from each hand's map of card number to count. Each count
     * of 2 adds 1 to a shared pot and any other count adds 5. A side whose score is 36 or more is
     * left out of the count. The whole pot goes to one side: a side under 36 facing one at 36 or
     * more takes it; otherwise a triple beats pairs, and among equals the higher card number wins.
     * Example: a user pair of 5s against an opponent pair of 3s makes a pot of 2, and 5 > 3 gives
     * the user 2 points.
     */
    private void playersHasRonda() {
        HashMap<Integer, Integer> userRonda = userLayout.getCards();
        HashMap<Integer, Integer> cpuRonda = cpuLayout.getCards();
        int biggestUser = 0;
        int biggestCpu = 0;
        int rondaPoints = 0;
        boolean userRondaSound = true;
        boolean cpuRondaSound = true;
        // delay before the opponent's ronda sounds, grows with each user ronda
        int delay = 0;

        if (scoreUser < 36) {
            for (Map.Entry<Integer, Integer> pair : userRonda.entrySet()) {

                // For pairs the highest pair number is kept; the ronda sound plays only once,
                // however many pairs the hand holds.
                if (pair.getValue() == 2) {
                    rondaPoints += 1;
                    if (pair.getKey() > biggestUser) {
                        biggestUser = pair.getKey();
                    }
                    if (userRondaSound) {
                        userRondaSound = false;
                        soundManager.playSound(SoundManager.RONDA);
                    }

                } else {
                    rondaPoints += 5;
                    biggestUser = pair.getKey();
                    soundManager.playSound(SoundManager.TRINGA);
                }
                // Each user entry pushes the opponent's sounds 800 ms later, so both sets of
                // announcements do not overlap.
                delay += 800;
            }
        }

        // Copied into a final local so the delayed Runnables can use it.
        final int cpuSoundDelay = delay;
        if (scoreCpu < 36) {
            for (Map.Entry<Integer, Integer> pair : cpuRonda.entrySet()) {
                if (pair.getValue() == 2) {
                    rondaPoints += 1;
                    if (pair.getKey() > biggestCpu) {
                        biggestCpu = pair.getKey();
                    }
                    if (cpuRondaSound) {
                        cpuRondaSound = false;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                soundManager.playSound(SoundManager.RONDA);
                            }
                        }, cpuSoundDelay);

                    }
                } else {
                    rondaPoints += 5;
                    biggestCpu = pair.getKey();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            soundManager.playSound(SoundManager.TRINGA);
                        }
                    }, cpuSoundDelay);
                }
            }
        }

        if (scoreCpu > 35 && scoreUser < 36) {
            scoreUser += rondaPoints;
        } else if (scoreCpu < 36 && scoreUser > 35) {
            scoreCpu += rondaPoints;
        } else if (userRonda.containsValue(3)) {
            if (cpuRonda.containsValue(3)) {
                if (biggestUser > biggestCpu) {
                    scoreUser += rondaPoints;
                } else if (biggestUser < biggestCpu) {
                    scoreCpu += rondaPoints;
                }
            } else {
                scoreUser += rondaPoints;
            }
        } else if (cpuRonda.containsValue(3)) {
            scoreCpu += rondaPoints;
        } else if (biggestUser > biggestCpu) {
            scoreUser += rondaPoints;
        } else if (biggestUser < biggestCpu) {
            scoreCpu += rondaPoints;
        }
        updateScores();
    }

    /**
     * Sets userTurn and swaps the selected frame between the two photos. On the local player's
     * turn a large label fades in over 400 ms, stays, fades out from 800 ms to 1200 ms and is then
     * removed. canPlay is left unchanged.
     */
    private void moveTurn(boolean myTurn) {
        userTurn = myTurn;
        if (userTurn) {
            backUserPhoto.setBackgroundResource(R.drawable.back_photo_selected);
            backOponentPhoto.setBackgroundResource(R.drawable.back_photo_unselected);
            final TextView yourTurn = new TextView(this);
            yourTurn.setText(R.string.your_turn);
            yourTurn.setTextColor(Color.WHITE);
            yourTurn.setTextSize(44);
            yourTurn.setShadowLayer(5, 2, 2, Color.BLACK);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            yourTurn.setLayoutParams(params);
            gameScreen.addView(yourTurn);

            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(yourTurn, "alpha",
                    0, 1);
            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(yourTurn, "alpha",
                    1, 0);

            fadeIn.setDuration(400);
            fadeOut.setDuration(400);

            fadeOut.setStartDelay(800);

            fadeOut.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    gameScreen.removeView(yourTurn);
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
        } else {
            backOponentPhoto.setBackgroundResource(R.drawable.back_photo_selected);
            backUserPhoto.setBackgroundResource(R.drawable.back_photo_unselected);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The shared client is reconnected only when a network is available and the client is not
        // already connected.
        if(isNetworkAvailable()) {
            if ((Constants.mGoogleApiClient != null && !Constants.mGoogleApiClient.isConnected())) {
                Constants.mGoogleApiClient.connect();
            }
        }
    }

    /**
     * Loads the signed-in player's photo into the header once the client connects.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Player me = Games.Players.getCurrentPlayer(Constants.mGoogleApiClient);
        imageManager.loadImage(myPhoto, me.getIconImageUri());
    }

    /**
     * Reconnects at once after a suspension.
     */
    @Override
    public void onConnectionSuspended(int i) {
        Constants.mGoogleApiClient.connect();
    }

    /**
     * Tries the sign-in resolution only once per activity; later failures return without action,
     * and the sign-in result arrives in onActivityResult.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (mResolvingConnectionFailure) {
            // Already resolving
            return;
        }
        // launch the sign-in flow only once automatically
        if (mAutoStartSignInFlow) {
            mAutoStartSignInFlow = false;
            mResolvingConnectionFailure = BaseGameUtils.resolveConnectionFailure(this,
                    Constants.mGoogleApiClient, connectionResult,
                    RC_SIGN_IN, getString(R.string.signin_other_error));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            mResolvingConnectionFailure = false;
            if (resultCode == Activity.RESULT_OK) {
                Constants.mGoogleApiClient.connect();
            } else {
                BaseGameUtils.showActivityResultError(this, requestCode, resultCode, R.string.signin_other_error);
            }
        }else if (requestCode == RC_SELECT_PLAYERS) {
            Log.d("Saad", "select players");
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            // get the invitee list
            final ArrayList<String> invitees =
                    data.getStringArrayListExtra(Games.EXTRA_PLAYER_IDS);

            // get auto-match criteria
            Bundle autoMatchCriteria = null;
            int minAutoMatchPlayers =
                    data.getIntExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 0);
            int maxAutoMatchPlayers =
                    data.getIntExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 0);
            if (minAutoMatchPlayers > 0) {
                autoMatchCriteria = RoomConfig.createAutoMatchCriteria(
                        minAutoMatchPlayers, maxAutoMatchPlayers, 0);
            }
            RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
            Log.d("Saad", "invitees : " + invitees.toString());
            roomConfigBuilder.addPlayersToInvite(invitees);
            if (autoMatchCriteria != null) {
                roomConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
            }
            // Ronda's variant (CardGame.RONDA), as in quick match; auto-matching only pairs rooms
            // with the same variant.
            roomConfigBuilder.setVariant(0);
            RoomConfig roomConfig = roomConfigBuilder.build();
            // The dialog is shown before the room is created, so onRoomCreated and
            // onPeersConnected find friendDialog showing.
            showFriendMatchDialog();
            // create game!
            Games.RealTimeMultiplayer.create(Constants.mGoogleApiClient, roomConfig);
            getWindow().addFlags(FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Opens the picker for exactly one opponent with auto-match allowed; the choice comes back
     * under RC_SELECT_PLAYERS.
     */
    private void onStartMatch() {
        Intent intent = Games.RealTimeMultiplayer.getSelectOpponentsIntent(Constants.mGoogleApiClient, 1, 1, true);
        startActivityForResult(intent, RC_SELECT_PLAYERS);
    }

    /**
     * Creates an auto-match room for exactly one other player with no exclusive role bits, using
     * variant 0; onRoomCreated and onPeersConnected take it from there.
     */
    private void onQuickMatch() {

        final Bundle autoMatchCriteria = RoomConfig.createAutoMatchCriteria(1, 1, 0);

        RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
        roomConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
        roomConfigBuilder.setVariant(0);
        RoomConfig roomConfig = roomConfigBuilder.build();
        Games.RealTimeMultiplayer.create(Constants.mGoogleApiClient, roomConfig);
        getWindow().addFlags(FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Leaves the current room; mMatch must be non-null, which each caller checks first.
     */
    private void onCancelClicked() {
        Games.RealTimeMultiplayer.leave(Constants.mGoogleApiClient, this, mMatch.getRoomId());
    }

    /**
     * Leaves the current room whichever side holds the turn; the outcome arrives in onLeftRoom.
     */
    private void onLeave() {
        if (userTurn) {
            Log.d("Saad", "leave on my turn");
            Games.RealTimeMultiplayer.leave(Constants.mGoogleApiClient, this, mMatch.getRoomId());
        } else {
            Log.d("Saad", "leave on oponent turn");
            Games.RealTimeMultiplayer.leave(Constants.mGoogleApiClient, this, mMatch.getRoomId());
        }
    }

    /**
     * Ends the local turn and sends the move. It sets the turn off, packs the action, the played
     * card and the colour (null in every call in this class) into a HezTurn, and sends its
     * persisted bytes reliably to the one other participant. The match must already have a room.
     */
    private void onTurnFinished(PlayerAction action, Card cardPlayed, CardColor cardColor) {
        String nextParticipantId = getNextParticipantId();
        moveTurn(false);
        mTurnData = new HezTurn();
        mTurnData.cardPlayed = cardPlayed;
        mTurnData.action = action;
        mTurnData.cardColor = cardColor;
        Games.RealTimeMultiplayer.sendReliableMessage(Constants.mGoogleApiClient, null, mTurnData.persist(),
                mMatch.getRoomId(), nextParticipantId);
        mTurnData = null;
    }

    /**
     * Builds a fresh deck and sends its order as NEXT_DRAW, so the receiver rebuilds the same deck
     * through createDeck before dealing; the caller then deals it locally with startGame.
     */
    private void nextDraw() {
        Log.d("Saad", "next draw");
        createDeck(null);
        mTurnData = new HezTurn();
        mTurnData.action = PlayerAction.NEXT_DRAW;
        mTurnData.deck = cardManager.deckCards;
        String nextParticipantId = getNextParticipantId();
        Games.RealTimeMultiplayer.sendReliableMessage(Constants.mGoogleApiClient, null, mTurnData.persist(),
                mMatch.getRoomId(), nextParticipantId);
    }

    /**
     * Dealer-side match start. It builds the deck, resets both scores and the rematch flags, sets
     * firstHand true, loads both photos and sends INIT_GAME with the deck to the opponent; the
     * caller then calls startGame. nbGames is not reset, so the deal parity carries over into a
     * rematch.
     */
    private void startMatch(Room room) {
        Log.d("Saad", "start match");
        createDeck(null);
        mTurnData = new HezTurn();
        mTurnData.action = PlayerAction.INIT_GAME;
        mTurnData.deck = cardManager.deckCards;
        mMatch = room;
        firstHand = true;
        scoreUser = scoreCpu = 0;
        iWantRematch = uWantRematch = false;
        String playerId = Games.Players.getCurrentPlayerId(Constants.mGoogleApiClient);
        String myParticipantId = mMatch.getParticipantId(playerId);
        Participant me = mMatch.getParticipant(myParticipantId);
        imageManager.loadImage(myPhoto, me.getIconImageUri());
        String oponentId = getNextParticipantId();
        if (oponentId != null) {
            Participant oponent = mMatch.getParticipant(oponentId);
            imageManager.loadImage(oponentPhoto, oponent.getIconImageUri());
        }
        Games.RealTimeMultiplayer.sendReliableMessage(Constants.mGoogleApiClient, null, mTurnData.persist(),
                mMatch.getRoomId(), oponentId);
    }

    /**
     * Sends a REMATCH request and records that this side wants one. If the opponent has already
     * asked and this device was not the dealer, it becomes the dealer of the new match through
     * startMatch and startGame. Example: A dealt, B received; once both have asked, only B
     * restarts, and A follows when INIT_GAME arrives.
     */
    private void rematch() {
        mTurnData = new HezTurn();
        mTurnData.action = PlayerAction.REMATCH;
        mTurnData.deck = cardManager.deckCards;
        String playerId = Games.Players.getCurrentPlayerId(Constants.mGoogleApiClient);
        String myParticipantId = mMatch.getParticipantId(playerId);
        Participant me = mMatch.getParticipant(myParticipantId);
        imageManager.loadImage(myPhoto, me.getIconImageUri());
        String oponentId = getNextParticipantId();
        if (oponentId != null) {
            Participant oponent = mMatch.getParticipant(oponentId);
            imageManager.loadImage(oponentPhoto, oponent.getIconImageUri());
        }
        iWantRematch = true;
        Games.RealTimeMultiplayer.sendReliableMessage(Constants.mGoogleApiClient, null, mTurnData.persist(),
                mMatch.getRoomId(), oponentId);
        // The dialog is closed after 2 s so both choices stay visible briefly, while the new match
        // starts at once behind it.
        if (rematchDialog != null && rematchDialog.isShowing() && iWantRematch && uWantRematch && !firstHand) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    rematchDialog.dismiss();
                }
            }, 2000);
            startMatch(mMatch);
            startGame();
        }
    }

    /**
     * Returns the first participant id in the room that differs from the local one, or null when
     * the local participant is unknown or no one else is in the room. mMatch must be set.
     */
    private String getNextParticipantId() {
        String playerId = Games.Players.getCurrentPlayerId(Constants.mGoogleApiClient);
        Log.d("Saad", "current player id : " + playerId);
        String myParticipantId = mMatch.getParticipantId(playerId);
        Log.d("Saad", "current participant id : " + myParticipantId);

        ArrayList<String> participantIds = mMatch.getParticipantIds();

        String nextParticipantId = null; //id of next player to play
        for (int i = 0; i < participantIds.size(); i++) {
            if (myParticipantId != null && !participantIds.get(i).equals(myParticipantId)) {
                nextParticipantId = participantIds.get(i);
                break;
            }
        }
        return nextParticipantId;
    }

    /**
     * Maps the signed-in player id to this device's participant id in the current room.
     */
    private String getCurrentParticipantId() {
        String playerId = Games.Players.getCurrentPlayerId(Constants.mGoogleApiClient);
        String myParticipantId = mMatch.getParticipantId(playerId);
        Log.d("Saad", "current participant id : " + myParticipantId);
        return myParticipantId;
    }

    /**
     * Registers this activity for room updates, room status and incoming messages, so every room
     * created or joined here reports to the callbacks below.
     */
    private RoomConfig.Builder makeBasicRoomConfigBuilder() {
        return RoomConfig.builder(this)
                .setMessageReceivedListener(this)
                .setRoomStatusUpdateListener(this);
    }

    //Listener's methods
    @Override
    public void onRoomCreated(int statusCode, Room room) {
        // On success the room is stored, and if the friend dialog is waiting, the opponent's name
        // and photo are filled in. On failure the keep-screen-on flag is dropped.
        if (statusCode == GamesStatusCodes.STATUS_OK) {
            Log.d("Saad", "on room created : " + room.getRoomId());
            Log.d("Saad", "on room created status code : " + statusCode);
            mMatch = room;
            Log.d("Saad", "room created with participants : " + room.getParticipantIds().toString());
            String oponentId = getNextParticipantId();
            if (friendDialog != null && friendDialog.isShowing() && oponentId != null) {
                Participant oponent = mMatch.getParticipant(oponentId);
                TextView oponentName = ButterKnife.findById(friendDialog, R.id.oponent_friend_name);
                oponentName.setText(oponent.getDisplayName());
                imageManager.loadImage(new ImageManager.OnImageLoadedListener() {
                    @Override
                    public void onImageLoaded(Uri uri, Drawable drawable, boolean b) {
                        ImageView oponentImage = ButterKnife.findById(friendDialog, R.id.oponent_friend_photo);
                        oponentImage.setImageDrawable(drawable);
                    }
                }, oponent.getIconImageUri());
            }
        } else {
            getWindow().clearFlags(FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Stores the joined room; on failure only the keep-screen-on flag is dropped.
     */
    @Override
    public void onJoinedRoom(int statusCode, Room room) {
        if (statusCode == GamesStatusCodes.STATUS_OK) {
            Log.d("Saad", "on joined room : " + room.getRoomId());
            mMatch = room;
        } else {
            getWindow().clearFlags(FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onLeftRoom(int statusCode, String roomId) {
        Log.d("Saad", "on left room : " + roomId);
    }

    /**
     * Stores the connected room; on failure only the keep-screen-on flag is dropped.
     */
    @Override
    public void onRoomConnected(int statusCode, Room room) {
        if (statusCode == GamesStatusCodes.STATUS_OK) {
            Log.d("Saad", "on room connected : " + room.getRoomId());
            mMatch = room;
        } else {
            getWindow().clearFlags(FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Decodes each message into mTurnData and dispatches on its action: INIT_GAME starts a match
     * as the non-dealer, GAME_START gives this side the lead, PLAY_CARD replays the opponent's
     * card, NEXT_DRAW deals a received deck, and REMATCH records the opponent's request.
     */
    @Override
    public void onRealTimeMessageReceived(RealTimeMessage realTimeMessage) {
        byte[] buf = realTimeMessage.getMessageData();
        mTurnData = HezTurn.unpersist(buf);
        // Non-dealer match start: resets scores and rematch flags, fills and then closes whichever
        // waiting dialog is showing, rebuilds the deck in the received order and deals.
        if (mTurnData.action == PlayerAction.INIT_GAME) {
            firstHand = false;
            scoreUser = scoreCpu = 0;
            iWantRematch = uWantRematch = false;
            String playerId = Games.Players.getCurrentPlayerId(Constants.mGoogleApiClient);
            String myParticipantId = mMatch.getParticipantId(playerId);
            Participant me = mMatch.getParticipant(myParticipantId);
            imageManager.loadImage(myPhoto, me.getIconImageUri());
            String oponentId = getNextParticipantId();
            if (quickDialog != null && quickDialog.isShowing() && oponentId != null) {
                Participant oponent = mMatch.getParticipant(oponentId);
                // The quit button is hidden because the match is already starting.
                ButterKnife.findById(quickDialog, R.id.userQuickQuitBtn).setVisibility(View.INVISIBLE);
                TextView oponentName = ButterKnife.findById(quickDialog, R.id.oponent_quick_name);
                oponentName.setText(oponent.getDisplayName());
                imageManager.loadImage(new ImageManager.OnImageLoadedListener() {
                    @Override
                    public void onImageLoaded(Uri uri, Drawable drawable, boolean b) {
                        ButterKnife.findById(quickDialog, R.id.quick_progress).setVisibility(View.GONE);
                        ImageView oponentImage = ButterKnife.findById(quickDialog, R.id.oponent_quick_photo);
                        oponentImage.setImageDrawable(drawable);
                        ButterKnife.findById(quickDialog, R.id.oponent_quick_photo).setVisibility(View.VISIBLE);
                    }
                }, oponent.getIconImageUri());
                // Dismissed after 2 s so the opponent's details stay visible briefly while the
                // deal animation begins.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        quickDialog.dismiss();
                    }
                }, 2000);
            }
            // A showing rematch dialog takes precedence over the friend dialog; it marks the
            // opponent as replaying and closes after 2 s.
            if (rematchDialog != null && rematchDialog.isShowing()) {
                ButterKnife.findById(rematchDialog, R.id.userQuitBtn).setVisibility(View.INVISIBLE);
                ((TextView) ButterKnife.findById(rematchDialog, R.id.oponentChoice)).setText(R.string.replay);
                ButterKnife.findById(rematchDialog, R.id.oponentChoice).setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rematchDialog.dismiss();
                    }
                }, 2000);
            }else if(friendDialog != null && friendDialog.isShowing() && oponentId != null){
                Participant oponent = mMatch.getParticipant(oponentId);
                TextView oponentName = ButterKnife.findById(friendDialog, R.id.oponent_friend_name);
                oponentName.setText(oponent.getDisplayName());
                imageManager.loadImage(new ImageManager.OnImageLoadedListener() {
                    @Override
                    public void onImageLoaded(Uri uri, Drawable drawable, boolean b) {
                        ImageView oponentImage = ButterKnife.findById(friendDialog, R.id.oponent_friend_photo);
                        oponentImage.setImageDrawable(drawable);
                    }
                }, oponent.getIconImageUri());
                ((TextView) ButterKnife.findById(friendDialog, R.id.oponentFriendChoice)).setText(R.string.replay);
                ButterKnife.findById(friendDialog, R.id.oponentFriendChoice).setVisibility(View.VISIBLE);
                ButterKnife.findById(friendDialog, R.id.userFriendQuitBtn).setVisibility(View.INVISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        friendDialog.dismiss();
                    }
                }, 2000);
            }
            createDeck(mTurnData.deck);
            if (oponentId != null) {
                Participant oponent = mMatch.getParticipant(oponentId);
                imageManager.loadImage(oponentPhoto, oponent.getIconImageUri());
            }
            startGame();
        } else if (mTurnData.action == PlayerAction.GAME_START) {
            Log.d("Saad", "game started");
            canPlay = true;
            moveTurn(true);
        } else if (mTurnData.action == PlayerAction.PLAY_CARD) {
            // Replays the opponent's card with the same rules this device used for its own moves.
            cpuPlayCard(mTurnData.cardPlayed);
        } else if (mTurnData.action == PlayerAction.NEXT_DRAW) {
            // Uses the received deck order, so both devices deal identical hands.
            createDeck(mTurnData.deck);
            startGame();
        } else if (mTurnData.action == PlayerAction.REMATCH) {
            // The opponent's wish is recorded even if no rematch dialog is showing; the restart
            // runs only when this side has also asked and was not the dealer.
            uWantRematch = true;
            if (rematchDialog != null && rematchDialog.isShowing()) {
                ((TextView) ButterKnife.findById(rematchDialog, R.id.oponentChoice)).setText(R.string.replay);
                ButterKnife.findById(rematchDialog, R.id.oponentChoice).setVisibility(View.VISIBLE);
                if (iWantRematch && uWantRematch && !firstHand) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rematchDialog.dismiss();
                        }
                    }, 2000);
                    startMatch(mMatch);
                    startGame();
                }
            }
        }
    }

    /**
     * Like the other status callbacks below, this refreshes mMatch so participant lookups see the
     * latest room.
     */
    @Override
    public void onRoomConnecting(Room room) {
        Log.d("Saad", "room connecting : " + room.getRoomId());
        mMatch = room;
    }

    @Override
    public void onRoomAutoMatching(Room room) {
        Log.d("Saad", "room automatching : " + room.getRoomId());
        mMatch = room;
    }

    @Override
    public void onPeerInvitedToRoom(Room room, List<String> list) {
        Log.d("Saad", "on peer invited");
        mMatch = room;
    }

    /**
     * A declining peer is shown as not replaying in whichever dialog is open, and the rematch
     * button is removed. With no dialog open and too few connected players, the room is left.
     */
    @Override
    public void onPeerDeclined(Room room, List<String> list) {
        Log.d("Saad", "on peer declined");
        mMatch = room;
        if (rematchDialog != null && rematchDialog.isShowing()) {
            ((TextView) ButterKnife.findById(rematchDialog, R.id.oponentChoice)).setText(R.string.dont_replay);
            ButterKnife.findById(rematchDialog, R.id.oponentChoice).setVisibility(View.VISIBLE);
            ButterKnife.findById(rematchDialog, R.id.userRematchBtn).setVisibility(View.GONE);
        }else if(friendDialog != null && friendDialog.isShowing()){
            ((TextView) ButterKnife.findById(friendDialog, R.id.oponentFriendChoice)).setText(R.string.dont_replay);
            ButterKnife.findById(friendDialog, R.id.oponentFriendChoice).setVisibility(View.VISIBLE);
        } else if (!mPlaying && shouldCancelGame(room)) {
            Games.RealTimeMultiplayer.leave(Constants.mGoogleApiClient, null, room.getRoomId());
            getWindow().clearFlags(FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Only refreshes the room; the game itself starts in onPeersConnected once both peers are
     * connected.
     */
    @Override
    public void onPeerJoined(Room room, List<String> list) {
        Log.d("Saad", "on peer joined");
        mMatch = room;
        String oponentId = getNextParticipantId();
        Log.d("Saad", "next participant : " + oponentId);
    }

    @Override
    public void onPeerLeft(Room room, List<String> list) {
        Log.d("Saad", "on peer left");
        mMatch = room;
    }

    @Override
    public void onConnectedToRoom(Room room) {
        Log.d("Saad", "connected to room : " + room.getRoomId());

        mMatch = room;
    }

    /**
     * Handles losing the room. With the rematch dialog open, the opponent is marked as not
     * replaying. Otherwise an "opponent left" text plays; when it ends, the local player gets one
     * point, a win is recorded and a rematch dialog with only a quit button is shown. In both
     * cases the room is left and the keep-screen-on flag dropped right away.
     */
    @Override
    public void onDisconnectedFromRoom(Room room) {
        Log.d("Saad", "disconnected from room : " + room.getRoomId());
        mMatch = room;
        if (rematchDialog != null && rematchDialog.isShowing()){
            ((TextView) ButterKnife.findById(rematchDialog, R.id.oponentChoice)).setText(R.string.dont_replay);
            ButterKnife.findById(rematchDialog, R.id.oponentChoice).setVisibility(View.VISIBLE);
            ButterKnife.findById(rematchDialog, R.id.userRematchBtn).setVisibility(View.GONE);
        }else {
            showTextInScreen(R.string.oponent_left, Color.WHITE, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // This code runs after the room has already been left, so it reads
                    // participants from the last stored mMatch snapshot.
                    scoreUser = scoreUser + 1;
                    updateScores();

                    soundManager.playSound(SoundManager.WIN);
                    userScore.incrementScore();

                    View rematchLayout = LayoutInflater.from(RondaRealTimeActivity.this).inflate(R.layout.rematch_layout, null);

                    rematchDialog = new Dialog(RondaRealTimeActivity.this);
                    rematchDialog.setContentView(rematchLayout);
                    rematchDialog.setCanceledOnTouchOutside(false);
                    rematchDialog.setCancelable(false);
                    rematchDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            rematchDialog.dismiss();
                            finish();
                        }
                    });
                    rematchDialog.getWindow().setBackgroundDrawable(
                            new ColorDrawable(Color.TRANSPARENT));

                    TextView matchResult = ButterKnife.findById(rematchLayout, R.id.match_result);
                    matchResult.setText(R.string.win);

                    final Button rematchBtn = ButterKnife.findById(rematchLayout, R.id.userRematchBtn);
                    rematchBtn.setVisibility(View.GONE);

                    Button quitBtn = ButterKnife.findById(rematchLayout, R.id.userQuitBtn);
                    quitBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            rematchDialog.dismiss();
                            finish();
                        }
                    });

                    String playerId = Games.Players.getCurrentPlayerId(Constants.mGoogleApiClient);
                    String myParticipantId = mMatch.getParticipantId(playerId);
                    Participant me = mMatch.getParticipant(myParticipantId);
                    ImageView rematchUserPhoto = ButterKnife.findById(rematchLayout, R.id.user_rematch_photo);
                    TextView rematchUserName = ButterKnife.findById(rematchLayout, R.id.user_rematch_name);

                    ImageView rematchOponentPhoto = ButterKnife.findById(rematchLayout, R.id.oponent_rematch_photo);
                    TextView rematchOponentName = ButterKnife.findById(rematchLayout, R.id.oponent_rematch_name);

                    imageManager.loadImage(rematchUserPhoto, me.getIconImageUri());
                    rematchUserName.setText(me.getDisplayName());

                    String oponentId = getNextParticipantId();
                    Participant oponent = mMatch.getParticipant(oponentId);
                    imageManager.loadImage(rematchOponentPhoto, oponent.getIconImageUri());
                    rematchOponentName.setText(oponent.getDisplayName());

                    Window window = rematchDialog.getWindow();
                    LayoutParams lp = new LayoutParams();
                    lp.copyFrom(window.getAttributes());
                    //This makes the dialog take up the full width
                    lp.width = LayoutParams.MATCH_PARENT;
                    lp.height = LayoutParams.WRAP_CONTENT;
                    window.setAttributes(lp);
                    rematchDialog.show();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        Games.RealTimeMultiplayer.leave(Constants.mGoogleApiClient, this, room.getRoomId());
        getWindow().clearFlags(FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Starts the match once two participants are connected. Whichever waiting dialog is showing is
     * updated with the opponent and closed after 2 s. Only the device whose participant id is
     * first in the room's list calls startMatch and startGame; the other waits for INIT_GAME.
     * Example: with ids [p1, p2], the device of p1 deals and the device of p2 receives.
     */
    @Override
    public void onPeersConnected(Room room, List<String> list) {
        Log.d("Saad", "on peers connected to room : " + room.getRoomId());
        Log.d("Saad", "on peers connected creator id : " + room.getCreatorId());
        for(String id : room.getParticipantIds()){
            Log.d("Saad", "participant id : " + id);
        }
        mMatch = room;

        if (!mPlaying && shouldStartGame(room)) {
            String oponentId = getNextParticipantId();
            if(quickDialog != null && quickDialog.isShowing()){
                if(oponentId != null) {
                    Participant oponent = mMatch.getParticipant(oponentId);
                    TextView oponentName = ButterKnife.findById(quickDialog, R.id.oponent_quick_name);
                    oponentName.setText(oponent.getDisplayName());
                    ButterKnife.findById(quickDialog,R.id.userQuickQuitBtn).setVisibility(View.INVISIBLE);
                    imageManager.loadImage(new ImageManager.OnImageLoadedListener() {
                        @Override
                        public void onImageLoaded(Uri uri, Drawable drawable, boolean b) {
                            ButterKnife.findById(quickDialog,R.id.quick_progress).setVisibility(View.GONE);
                            ImageView oponentImage = ButterKnife.findById(quickDialog, R.id.oponent_quick_photo);
                            oponentImage.setImageDrawable(drawable);
                            ButterKnife.findById(quickDialog,R.id.oponent_quick_photo).setVisibility(View.VISIBLE);
                        }
                    }, oponent.getIconImageUri());
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            quickDialog.dismiss();
                        }
                    }, 2000);
                }
                if (oponentId != null) {
                    Participant oponent = mMatch.getParticipant(oponentId);
                    imageManager.loadImage(oponentPhoto, oponent.getIconImageUri());
                }
                // The first-id check picks exactly one dealer, so two decks are never sent.
                if (room.getParticipantIds().get(0).equals(getCurrentParticipantId())) {
                    startMatch(room);
                    startGame();
                }
            }
            // A rematch that formed through a new connection follows the same first-id rule for
            // choosing the dealer.
            if (rematchDialog != null && rematchDialog.isShowing()) {
                ((TextView) ButterKnife.findById(rematchDialog, R.id.oponentChoice)).setText(R.string.replay);
                ButterKnife.findById(rematchDialog, R.id.oponentChoice).setVisibility(View.VISIBLE);
                ButterKnife.findById(rematchDialog, R.id.userQuitBtn).setVisibility(View.INVISIBLE);
                if (oponentId != null) {
                    Participant oponent = mMatch.getParticipant(oponentId);
                    imageManager.loadImage(oponentPhoto, oponent.getIconImageUri());
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rematchDialog.dismiss();
                    }
                }, 2000);
                if (room.getParticipantIds().get(0).equals(getCurrentParticipantId())) {
                    startMatch(room);
                    startGame();
                }
            }
            if(friendDialog != null && friendDialog.isShowing()){
                ((TextView) ButterKnife.findById(friendDialog, R.id.oponentFriendChoice)).setText(R.string.replay);
                ButterKnife.findById(friendDialog, R.id.oponentFriendChoice).setVisibility(View.VISIBLE);
                ButterKnife.findById(friendDialog, R.id.userFriendQuitBtn).setVisibility(View.INVISIBLE);
                if (oponentId != null) {
                    Participant oponent = mMatch.getParticipant(oponentId);
                    imageManager.loadImage(oponentPhoto, oponent.getIconImageUri());
                    TextView oponentName = ButterKnife.findById(friendDialog, R.id.oponent_friend_name);
                    oponentName.setText(oponent.getDisplayName());
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        friendDialog.dismiss();
                    }
                }, 2000);
                if (room.getParticipantIds().get(0).equals(getCurrentParticipantId())) {
                    startMatch(room);
                    startGame();
                }
            }
        }
    }

    @Override
    public void onPeersDisconnected(Room room, List<String> list) {
        Log.d("Saad", "on peers disconnected");
        mMatch = room;
        // Leaves the room once fewer than two participants remain connected.
        if (shouldCancelGame(room)) {
            Games.RealTimeMultiplayer.leave(Constants.mGoogleApiClient, this, room.getRoomId());
            getWindow().clearFlags(FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onP2PConnected(String s) {

    }

    @Override
    public void onP2PDisconnected(String s) {

    }

    /**
     * Whether at least two participants are connected to the room.
     */
    boolean shouldStartGame(Room room) {
        // Counts only participants whose isConnectedToRoom is true; invited or joined peers that
        // are not connected are not counted.
        int connectedPlayers = 0;
        for (Participant p : room.getParticipants()) {
            if (p.isConnectedToRoom()) {
                ++connectedPlayers;
            }
        }
        return connectedPlayers >= MIN_PLAYERS;
    }

    /**
     * Whether fewer than two participants are still connected to the room.
     */
    boolean shouldCancelGame(Room room) {
        // Same count as shouldStartGame, tested against the opposite bound, so at any moment
        // exactly one of the two returns true.
        int connectedPlayers = 0;
        for (Participant p : room.getParticipants()) {
            if (p.isConnectedToRoom()) {
                ++connectedPlayers;
            }
        }
        return connectedPlayers < MIN_PLAYERS;
    }

    /**
     * Shows a large centred message that fades in over 400 ms, holds, and fades out between 800 ms
     * and 1200 ms. After it is removed, only the onAnimationEnd of the given listener is called;
     * its other callbacks are never forwarded. A null listener just shows the text.
     */
    private void showTextInScreen(int text, int color, final Animator.AnimatorListener animatorListener) {

        final TextView screenText = new TextView(this);
        screenText.setText(text);
        screenText.setTextColor(color);
        screenText.setTextSize(40);
        screenText.setGravity(Gravity.CENTER);
        screenText.setShadowLayer(5, 2, 2, Color.BLACK);
        screenText.bringToFront();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        screenText.setLayoutParams(params);
        gameScreen.addView(screenText);

        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(screenText, "alpha",
                0, 1);
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(screenText, "alpha",
                1, 0);

        fadeIn.setDuration(400);
        fadeOut.setDuration(400);

        // Both animators start together, so the delay gives the text 400 ms fully visible after
        // the fade-in finishes.
        fadeOut.setStartDelay(800);

        fadeOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                gameScreen.removeView(screenText);
                if (animatorListener != null) {
                    animatorListener.onAnimationEnd(animator);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        fadeIn.start();
        fadeOut.start();
    }
}

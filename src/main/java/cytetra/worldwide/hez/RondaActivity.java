/*
 * Runs a single-player card game against a computer opponent on one screen, and drives every move
 * through chained view animations. A round starts in startGame. The recursive userDraw and cpuDraw
 * deal four cards to each hand, and the deal callbacks then start the first turn. A tap on a user
 * card reaches userPlayCard, while cpuPlay picks a card after a delay and hands it to cpuPlayCard.
 * Both play methods either capture matching field cards or lay the card down, update the shared
 * counters, and at the end of their last animation pass the turn, deal again, settle the round or
 * call endGame. Because most game steps start inside animation listeners or delayed Handler
 * callbacks, the shared fields cardManager, userTurn, canPlay, points and lastEat carry the game
 * state between them.
 */
package cytetra.worldwide.hez;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cytetra.worldwide.carta.R;
import cytetra.worldwide.hez.beans.Card;
import cytetra.worldwide.hez.enumeration.CardGame;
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
import com.google.android.gms.games.Player;
import com.google.example.games.basegameutils.BaseGameUtils;

import dagger.android.AndroidInjection;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.inject.Inject;

/**
 * Acts as its own listener for connection events of the shared client held in Constants; the
 * callbacks near the end reconnect or start a sign-in resolution.
 */
public class RondaActivity extends Activity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Root layout of the screen. Temporary card copies are added here for the length of each
     * flight animation and removed when it ends, which is why every start and target position is
     * computed relative to this layout.
     */
    @BindView(R.id.game_screen)
    RelativeLayout gameScreen;
    @BindView(R.id.userCards)
    UserCardLayout userLayout;
    /**
     * Every dealt card starts its flight from this view's left and top, and the image is cleared
     * once the last deck card leaves.
     */
    @BindView(R.id.deckCard)
    ImageView deckImage;
    @BindView(R.id.fieldCards)
    FieldCardLayout fieldLayout;
    /**
     * Captured user cards fly to this view's position while shrinking, and userDeckCount then
     * shows cardsUser.
     */
    @BindView(R.id.userDeck)
    RelativeLayout userDeck;
    @BindView(R.id.userDeckCardCount)
    TextView userDeckCount;
    @BindView(R.id.userDeckCard)
    ImageView userDeckImage;
    @BindView(R.id.cpuCards)
    UserCardLayout cpuLayout;
    /**
     * Counterpart of userDeck for the cpu: captured cpu cards fly here, and cpuDeckCount shows
     * cardsCpu.
     */
    @BindView(R.id.cpuDeck)
    RelativeLayout cpuDeck;
    @BindView(R.id.cpuDeckCardCount)
    TextView cpuDeckCount;
    @BindView(R.id.cpuDeckCard)
    ImageView cpuDeckImage;
    @BindView(R.id.userPhoto)
    ImageView myPhoto;
    /**
     * moveTurn swaps these two backgrounds between the selected and unselected drawables to mark
     * whose turn it is.
     */
    @BindView(R.id.backImageUser)
    View backUserPhoto;
    @BindView(R.id.backImageOponent)
    View backOponentPhoto;
    /**
     * Shows the user's score first, then the cpu's, as written by updateScores.
     */
    @BindView(R.id.score)
    TextView score;
    @BindView(R.id.game_header)
    LinearLayout gameHeader;
    @BindView(R.id.adView)
    AdView mAdView;
    /**
     * Filled by AndroidInjection in onCreate; every game sound is played through it by constant.
     */
    @Inject
    SoundManager soundManager;
    /**
     * Filled by injection; loads the signed-in player's icon into photo views.
     */
    @Inject
    ImageManager imageManager;
    /**
     * Shown at the end of a match only when isAdLoaded is true.
     */
    private InterstitialAd adInter;
    private boolean isAdLoaded = false;
    /**
     * Kept as a field so that onAdClosed can reuse the same request for the next load.
     */
    private AdRequest adRequest;
    /**
     * userTurn is set by moveTurn and reset to false by startGame and endGame. canPlay gates user
     * taps and is cleared on each accepted tap, so a second tap during the play animation is
     * ignored until the cpu hands the turn back.
     */
    private boolean userTurn, canPlay;
    /**
     * Replaced by startGame every round; the draw and play methods read and write its deckCards,
     * fieldCards and upperFieldCard directly.
     */
    private CardManager cardManager;
    /**
     * Scores carry across the rounds of one match and are reset only by the rematch button.
     * nbGames counts rounds since the match began, and its parity decides who is dealt first and
     * plays first. cardsUser and cardsCpu count captured cards in the current round. points holds
     * the value pending in a chain of same-number answers to the last laid card.
     */
    private int scoreUser = 0, scoreCpu = 0, nbGames = 0, cardsUser = 0, cardsCpu = 0, points = 0;
    /**
     * lastEat is true after a user capture and false after a cpu capture, and decides who takes
     * the leftover field cards at round end; gameFinished is set once endGame has run.
     */
    private boolean lastEat = false, gameFinished = false;
    /**
     * Nonzero when the cpu has just answered with a number the user also holds; the user must then
     * play a card of this number, while zero allows any card.
     */
    private int userCardNumberToPlay = 0;

    /**
     * Injection runs before super.onCreate, as Dagger's Android injection requires, and
     * ButterKnife binds only after setContentView has inflated the views it looks up. The photo is
     * loaded here only if the shared client is already connected; otherwise onConnected loads it
     * later. Both ads start loading before the first round so that an interstitial may be ready by
     * the end of the match.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ronda);
        ButterKnife.bind(this);

        userLayout.setCardListener(userCardListener);
        cpuLayout.setCardsHidden(true);
        if (Constants.mGoogleApiClient != null && Constants.mGoogleApiClient.isConnected()) {
            Player me = Games.Players.getCurrentPlayer(Constants.mGoogleApiClient);

            imageManager.loadImage(myPhoto, me.getIconImageUri());
        }

        loadPubBanner();

        loadPubInterstitial();

        startGame();
    }

    /**
     * Ends the match: clears the board, blocks play, plays the win or lose sound and shows a
     * rematch dialog. A tie counts as a win, because only scoreCpu > scoreUser selects the losing
     * sound and text. The opponent's choice text is set to R.string.replay before the user
     * chooses, so the user's button alone decides whether startGame runs again or the activity
     * finishes.
     */
    private void endGame() {
        // Set first, because the score checks at the end of capture animations call endGame only
        // while gameFinished is false.
        gameFinished = true;

        userLayout.removeAllCards();
        cpuLayout.removeAllCards();
        fieldLayout.removeAllCards();
        deckImage.setImageResource(0);
        userDeckImage.setImageResource(0);
        cpuDeckImage.setImageResource(0);
        userDeckCount.setText("");
        cpuDeckCount.setText("");

        // With both flags false, user taps are dropped while the dialog is up.
        userTurn = false;
        canPlay = false;
        cardsUser = 0;
        cardsCpu = 0;

        if (scoreCpu > scoreUser) {
            soundManager.playSound(SoundManager.LOSE);
        } else
            soundManager.playSound(SoundManager.WIN);

        // Inflated with a null parent because the view becomes the dialog's content.
        View view = LayoutInflater.from(this).inflate(R.layout.rematch_layout, null);
        final Dialog rematchDialog = new Dialog(this);
        rematchDialog.setContentView(view);
        rematchDialog.setCanceledOnTouchOutside(false);
        // Neither back nor an outside touch closes the dialog, so the match continues only through
        // one of its two buttons.
        rematchDialog.setCancelable(false);
        rematchDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final TextView matchResult = ButterKnife.findById(view, R.id.match_result);
        if (scoreCpu > scoreUser) {
            matchResult.setText(R.string.lose);
        } else {
            matchResult.setText(R.string.win);
        }
        final Button rematchBtn = ButterKnife.findById(view, R.id.userRematchBtn);
        Button quitBtn = ButterKnife.findById(view, R.id.userQuitBtn);
        final TextView userChoice = ButterKnife.findById(view, R.id.userChoice);
        final TextView cpuChoice = ButterKnife.findById(view, R.id.oponentChoice);
        // The opponent's answer is shown before the user picks.
        cpuChoice.setText(R.string.replay);
        cpuChoice.setVisibility(View.VISIBLE);

        // The user's rematch choice is shown and the button hidden at once. After one second the
        // dialog closes, both scores reset and nbGames goes back to 0, so the increment in
        // startGame yields 1 and a rematch begins as an odd round, with the cpu dealt first and
        // playing first.
        rematchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userChoice.setText(R.string.replay);
                userChoice.setVisibility(View.VISIBLE);
                rematchBtn.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rematchDialog.dismiss();
                        scoreCpu = 0;
                        scoreUser = 0;
                        nbGames = 0;
                        startGame();
                    }
                }, 1000);
            }
        });
        // Shows the refusal for one second, then closes the dialog and finishes the activity.
        quitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userChoice.setText(R.string.dont_replay);
                userChoice.setVisibility(View.VISIBLE);
                rematchBtn.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rematchDialog.dismiss();
                        finish();
                    }
                }, 1000);
            }
        });

        ImageView rematchUserPhoto = ButterKnife.findById(view, R.id.user_rematch_photo);
        TextView rematchUserName = ButterKnife.findById(view, R.id.user_rematch_name);
        ImageView rematchOponentPhoto = ButterKnife.findById(view, R.id.oponent_rematch_photo);
        TextView rematchOponentName = ButterKnife.findById(view, R.id.oponent_rematch_name);


        // Falls back to the default drawable and name when the shared client is missing or not
        // connected.
        if (Constants.mGoogleApiClient != null && Constants.mGoogleApiClient.isConnected()) {
            Player me = Games.Players.getCurrentPlayer(Constants.mGoogleApiClient);

            imageManager.loadImage(rematchUserPhoto, me.getIconImageUri());
            rematchUserName.setText(me.getDisplayName());
        } else {
            rematchUserPhoto.setImageResource(R.drawable.player);
            rematchUserName.setText(R.string.player);
        }
        rematchOponentPhoto.setImageResource(R.drawable.cpu);
        rematchOponentName.setText(R.string.cpu);

        // Copies the window's current attributes and changes only width and height, so the other
        // window settings stay as they were.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = rematchDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        rematchDialog.show();
        gameHeader.setVisibility(View.INVISIBLE);

        // Closing the interstitial triggers the next load in onAdClosed.
        if (isAdLoaded)
            adInter.show();
    }

    /**
     * Starts a new round within the match. It clears the three card layouts, shows card backs on
     * the deck images, resets the per-round counters and creates a fresh CardManager. Scores are
     * kept, while nbGames is incremented so the round parity flips. After an 800 ms pause for the
     * shuffle sound, the first hand is dealt, and the deal callbacks then start the first turn.
     */
    private void startGame() {
        gameFinished = false;
        nbGames++;
        // The header is hidden by endGame, so it is shown again for every round.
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

        // Replaces the previous round's deck, field list and upperFieldCard in one step.
        cardManager = new CardManager(CardGame.RONDA, false);
        soundManager.playSound(SoundManager.SHUFFLE);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // An even round deals the user first and an odd round the cpu first. The first
                // round of a match has nbGames 1, so the cpu is dealt first.
                if (nbGames % 2 == 0)
                    fillUserLayout();
                else
                    fillCpuLayout();
            }
        }, 800);
    }

    /**
     * Deals four cards to the user. In an even round the user was dealt first, so the cpu is dealt
     * next. In an odd round the user is dealt second: the turn goes to the cpu, playersHasRonda
     * scores the hand combinations, and cpuPlay(0) lets the cpu choose its card freely.
     */
    private void fillUserLayout() {
        userDraw(4, new DrawListener() {
            @Override
            public void onDrawFinished() {
                if (nbGames % 2 == 0)
                    fillCpuLayout();
                else {
                    moveTurn(false);

                    playersHasRonda();

                    cpuPlay(0);
                }
            }
        });
    }

    /**
     * Deals four cards to the cpu. In an odd round the cpu goes first and the user is dealt next.
     * In an even round the cpu is second, so canPlay is set, the user gets the turn, and the hands
     * are scored. For example, round 2 runs fillUserLayout, then fillCpuLayout, and then the user
     * plays first.
     */
    private void fillCpuLayout() {
        cpuDraw(4, new DrawListener() {
            @Override
            public void onDrawFinished() {
                if (nbGames % 2 == 0) {
                    canPlay = true;

                    moveTurn(true);

                    playersHasRonda();
                } else
                    fillUserLayout();
            }
        });
    }

    /**
     * Deals num cards from the top of the deck to the cpu hand, one at a time. Each card leaves
     * deckCards, joins the hand, and a temporary copy flies from the deck image to its slot. The
     * next card is dealt only when that flight ends, by recursing with num - 1. At 0 the listener
     * is called if it is not null, so the caller's next step runs after the last card has landed.
     * deckCards must hold at least num cards, since get(0) is read without a size check.
     */
    private void cpuDraw(final int num, final DrawListener drawListener) {
        if (num > 0) {
            final Card selectedCard = cardManager.deckCards.get(0);
            cardManager.deckCards.remove(0);
            final CardLayout cardAnim = new CardLayout(this, selectedCard, true);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.card_width),
                    (int) getResources().getDimension(R.dimen.card_height));
            // The flying copy starts at the deck image's position, set as margins inside
            // gameScreen.
            params.setMargins(deckImage.getLeft(), deckImage.getTop(), 0, 0);
            cardAnim.setLayoutParams(params);
            gameScreen.addView(cardAnim);
            // The card's slot in the hand is known only after its view is attached, so the flight
            // is built in this callback rather than right after addCard.
            cpuLayout.addCard(selectedCard, new ViewAttachedListener() {
                @Override
                public void onViewAttachedToScreen() {
                    int leftMargin, topMargin;
                    final CardLayout cardLayout = cpuLayout.getViewByCard(selectedCard);
                    // The target x is the sum of the hand's left, its row's left and the card's
                    // left, which gives a gameScreen coordinate. If the card would stick out past
                    // the hand's right edge, the target is clamped so the card ends flush with
                    // that edge. For example, a hand width of 500, row left 0, card left 450 and
                    // width 100 give 550 > 500, so the target becomes the hand's left + 400.
                    leftMargin = cpuLayout.getLeft() + ((LinearLayout) cardLayout.getParent()).getLeft() + cardLayout.getLeft();
                    if (((LinearLayout) cardLayout.getParent()).getLeft() + cardLayout.getLeft() + cardLayout.getWidth() > cpuLayout.getWidth())
                        leftMargin = cpuLayout.getLeft() + ((LinearLayout) cardLayout.getParent()).getLeft() + cpuLayout.getWidth() - cardLayout.getWidth();
                    // The target y is summed the same way, with no clamping.
                    topMargin = cpuLayout.getTop() + ((LinearLayout) cardLayout.getParent()).getTop() + cardLayout.getTop();

                    ObjectAnimator transAnimationX = ObjectAnimator.ofFloat(cardAnim, "x",
                            deckImage.getLeft(), leftMargin);
                    ObjectAnimator transAnimationY = ObjectAnimator.ofFloat(cardAnim, "y",
                            deckImage.getTop(), topMargin);
                    transAnimationX.setDuration(300);
                    transAnimationY.setDuration(300);
                    // Only the x animator gets a listener; both animators run for 300 ms, so its
                    // end also marks the end of the y move.
                    transAnimationX.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // The deck image is cleared as soon as the last deck card starts its
                            // flight.
                            if (cardManager.deckCards.size() == 0)
                                deckImage.setImageResource(0);

                            soundManager.playSound(SoundManager.DRAW);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The hand's own card view is shown once the copy lands, and the copy
                            // is removed before the next card is dealt.
                            cardLayout.setVisibility(View.VISIBLE);
                            gameScreen.removeView(cardAnim);
                            cpuDraw(num - 1, drawListener);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    transAnimationX.start();
                    transAnimationY.start();
                }
            });
        } else {
            if (drawListener != null)
                drawListener.onDrawFinished();
        }
    }

    /**
     * Deals num cards to the user's hand in the same way as cpuDraw, with the same one-at-a-time
     * recursion, position clamping and end callback. The only difference is that the flying copy
     * is flipped as it starts.
     */
    private void userDraw(final int num, final DrawListener drawListener) {
        if (num > 0) {
            final Card selectedCard = cardManager.deckCards.get(0);
            cardManager.deckCards.remove(0);
            final CardLayout cardAnim = new CardLayout(this, selectedCard, true);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.card_width),
                    (int) getResources().getDimension(R.dimen.card_height));
            params.setMargins(deckImage.getLeft(), deckImage.getTop(), 0, 0);
            cardAnim.setLayoutParams(params);
            gameScreen.addView(cardAnim);
            userLayout.addCard(selectedCard, new ViewAttachedListener() {
                @Override
                public void onViewAttachedToScreen() {
                    int leftMargin, topMargin;
                    final CardLayout cardLayout = userLayout.getViewByCard(selectedCard);
                    leftMargin = userLayout.getLeft() + ((LinearLayout) cardLayout.getParent()).getLeft() + cardLayout.getLeft();
                    if (((LinearLayout) cardLayout.getParent()).getLeft() + cardLayout.getLeft() + cardLayout.getWidth() > userLayout.getWidth())
                        leftMargin = userLayout.getLeft() + ((LinearLayout) cardLayout.getParent()).getLeft() + userLayout.getWidth() - cardLayout.getWidth();
                    topMargin = userLayout.getTop() + ((LinearLayout) cardLayout.getParent()).getTop() + cardLayout.getTop();

                    ObjectAnimator transAnimationX = ObjectAnimator.ofFloat(cardAnim, "x",
                            deckImage.getLeft(), leftMargin);
                    ObjectAnimator transAnimationY = ObjectAnimator.ofFloat(cardAnim, "y",
                            deckImage.getTop(), topMargin);
                    transAnimationX.setDuration(300);
                    transAnimationY.setDuration(300);
                    transAnimationX.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            if (cardManager.deckCards.size() == 0)
                                deckImage.setImageResource(0);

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

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    transAnimationX.start();
                    transAnimationY.start();

                    // flip is called together with the move, so it plays during the 300 ms flight.
                    cardAnim.flip();
                }
            });
        } else {
            if (drawListener != null)
                drawListener.onDrawFinished();
        }
    }

    /**
     * Chooses and plays a cpu card after a one-second pause, but only if it is not the user's turn
     * when called. A positive cardNumber forces the choice: the first card with that number is
     * played, which is how the cpu answers a same-number chain. With 0, a card matching
     * upperFieldCard is taken at once. Otherwise, the first card matching any field card is kept
     * while the loop goes on looking for an upper-card match. With no match at all, a random card
     * is played.
     */
    private void cpuPlay(final int cardNumber) {
        if (!userTurn) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    int cardNb = -1;
                    if (cpuLayout.userCards.size() > 0) {
                        for (int i = 0; i < cpuLayout.userCards.size(); i++) {
                            if (cardNumber > 0 && cpuLayout.userCards.get(i).cardNumber == cardNumber) {
                                cardNb = i;
                                break;
                            } else if (cardNumber == 0 && cardManager.upperFieldCard != null && cpuLayout.userCards.get(i).cardNumber == cardManager.upperFieldCard.cardNumber) {
                                cardNb = i;
                                break;
                            } else if (cardNumber == 0 && fieldLayout.hasCardNumber(cpuLayout.userCards.get(i).cardNumber) && cardNb == -1)
                                cardNb = i;
                        }
                        if (cardNb == -1)
                            cardNb = new Random().nextInt(cpuLayout.userCards.size());
                    } else
                        cardNb = 0;
                    // The chosen card goes to cpuPlayCard, which owns all animation and scoring
                    // for the cpu's move.
                    Card selectedCard = cpuLayout.userCards.get(cardNb);
                    cpuPlayCard(selectedCard);
                }
            }, 1000);
        }
    }

    /**
     * Creates the interstitial and starts its first load. The listener keeps isAdLoaded in step
     * with the ad's state, and after each close it loads the next ad with the same request, so a
     * later match end can show one again.
     */
    private void loadPubInterstitial() {
        adInter = new InterstitialAd(this);
        adRequest = new AdRequest.Builder()
                .build();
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

    /**
     * The banner becomes visible only once an ad has loaded, and is hidden if loading fails.
     */
    private void loadPubBanner() {
        AdRequest adRequestBanner = new AdRequest.Builder()
                .build();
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
     * Handles taps on user cards; each view's tag holds its Card. A tap counts only on the user's
     * turn with canPlay set and, when userCardNumberToPlay is nonzero, only for a card of that
     * number; other taps are dropped.
     */
    private View.OnClickListener userCardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (userTurn && canPlay) {
                Card selectedCard = (Card) v.getTag();
                if(userCardNumberToPlay==0 || (userCardNumberToPlay>0 && selectedCard.cardNumber==userCardNumberToPlay)) {
                    // Both the gate and the forced number are cleared before the play starts, so
                    // taps during the animation are ignored.
                    canPlay = false;
                    userCardNumberToPlay = 0;
                    userPlayCard(selectedCard);
                }
            }
        }
    };

    /**
     * Plays the user's card, with a flying copy that starts at the card's on-screen position. If
     * the field holds a card of the same number, the copy moves onto it, the capture is scored,
     * and the copy then flies to the user's pile. Otherwise the card is added to the field and
     * becomes upperFieldCard. The end of the last animation decides the next step: pass the turn
     * to cpuPlay(0), deal new hands, settle the round or end the match.
     */
    private void userPlayCard(final Card selectedCard) {
        final CardLayout cardLayout = userLayout.getViewByCard(selectedCard);
        int leftMargin, topMargin;
        // getScrollX is subtracted because the hand can be scrolled, which moves the card on
        // screen without changing its getLeft.
        leftMargin = userLayout.getLeft() + ((LinearLayout) cardLayout.getParent()).getLeft() + cardLayout.getLeft() - userLayout.getScrollX();
        topMargin = userLayout.getTop() + ((LinearLayout) cardLayout.getParent()).getTop() + cardLayout.getTop();
        final CardLayout cardAnim = new CardLayout(this, (Card) cardLayout.getTag(), false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.card_width),
                (int) getResources().getDimension(R.dimen.card_height));
        params.setMargins(leftMargin, topMargin, 0, 0);
        cardAnim.setLayoutParams(params);
        gameScreen.addView(cardAnim);

        if (fieldLayout.hasCardNumber(selectedCard.cardNumber)) {
            final CardLayout cardLayout2 = fieldLayout.getViewByCardNumber(selectedCard.cardNumber);
            int leftMarginEnd, topMarginEnd;
            // The target is the first field card with the played number, as returned by
            // getViewByCardNumber.
            leftMarginEnd = fieldLayout.getLeft() + cardLayout2.getLeft();
            topMarginEnd = fieldLayout.getTop() + cardLayout2.getTop();

            ObjectAnimator transAnimationX = ObjectAnimator.ofFloat(cardAnim, "x",
                    leftMargin, leftMarginEnd);
            ObjectAnimator transAnimationY = ObjectAnimator.ofFloat(cardAnim, "y",
                    topMargin, topMarginEnd);
            // The scale shrinks the copy from full card height to the field card height. With the
            // pivot at 0,0, the top-left corner stays where x and y place it, so the copy lines up
            // with the target card.
            float scaleValue = getResources().getDimension(R.dimen.card_height_medium) / getResources().getDimension(R.dimen.card_height);
            ObjectAnimator transAnimationH = ObjectAnimator.ofFloat(cardAnim, "scaleY",
                    scaleValue);
            ObjectAnimator transAnimationW = ObjectAnimator.ofFloat(cardAnim, "scaleX",
                    scaleValue);
            cardAnim.setPivotX(0);
            cardAnim.setPivotY(0);
            transAnimationX.setDuration(300);
            transAnimationY.setDuration(300);
            transAnimationH.setDuration(300);
            transAnimationW.setDuration(300);
            transAnimationX.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The card in the hand is hidden as the copy leaves, so the card does not
                    // appear twice.
                    cardLayout.setVisibility(View.INVISIBLE);
                    soundManager.playSound(SoundManager.PLAY);
                    // A match on the card the cpu just laid picks its sound by the pending points:
                    // 5 or 10 while an answer chain is running, any other value for a plain match.
                    if (cardManager.upperFieldCard != null && selectedCard.cardNumber == cardManager.upperFieldCard.cardNumber) {
                        if (points == 5)
                            soundManager.playSound(SoundManager.KHAMSA);
                        else if (points == 10)
                            soundManager.playSound(SoundManager.ACHRA);
                        else
                            soundManager.playSound(SoundManager.WAHED);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // A match on upperFieldCard answers the cpu's last laid card. If the cpu also
                    // holds that number, 5 points are added to the pending chain and the turn goes
                    // to the cpu. The field view then shows the user's card, and cpuPlay is forced
                    // to answer with the same number; the capture waits and the method returns.
                    if (cardManager.upperFieldCard != null && selectedCard.cardNumber == cardManager.upperFieldCard.cardNumber) {
                        if (cpuLayout.hasCardNumber(selectedCard)) {
                            points += 5;
                            moveTurn(!userTurn);

                            cardLayout2.setCard(selectedCard);
                            userLayout.removeCard(selectedCard);
                            gameScreen.removeView(cardAnim);
                            cpuPlay(selectedCard.cardNumber);
                            return;
                        } else {
                            // The chain closes here. Pending 5 or 10 points also add one or two
                            // captured cards, while with nothing pending the match is worth 1
                            // point. For example, pending 10 adds 2 to cardsUser and then 10 to
                            // scoreUser; pending 0 becomes 1.
                            if (points == 5) {
                                cardsUser++;
                            } else if (points == 10) {
                                cardsUser += 2;
                            } else {
                                points++;
                            }
                        }
                    }
                    // The pending points go to the user, and the chain starts again from 0.
                    scoreUser += points;
                    points = 0;

                    // The matched card leaves both the model list and the layout. upperFieldCard
                    // is cleared, so no answer bonus applies until someone lays a new card.
                    cardManager.fieldCards.remove(cardLayout2.getTag());
                    cardManager.upperFieldCard = null;
                    fieldLayout.removeCard((Card) cardLayout2.getTag());
                    userLayout.removeCard(selectedCard);
                    // The capture then sweeps the following numbers in a row from the field; 7 is
                    // followed by 10 because 8 and 9 are skipped. Example: a 6 played on a field
                    // of 6, 7, 10 and 12 takes the 6 (+2 with the played card), then the 7 and the
                    // 10 (+1 each), and stops at the missing 11, so cardsUser grows by 4.
                    int nextValue = selectedCard.cardNumber + 1;
                    if (nextValue == 8)
                        nextValue = 10;
                    cardsUser += 2;
                    while (fieldLayout.hasCardNumber(nextValue)) {
                        CardLayout cardLayout3 = fieldLayout.getViewByCardNumber(nextValue);
                        cardManager.fieldCards.remove(cardLayout3.getTag());
                        fieldLayout.removeCard((Card) cardLayout3.getTag());
                        nextValue++;
                        if (nextValue == 8)
                            nextValue = 10;
                        cardsUser++;
                    }
                    // Emptying the field earns one extra point and the MISSA sound.
                    if (cardManager.fieldCards.size() == 0) {
                        soundManager.playSound(SoundManager.MISSA);
                        scoreUser++;
                    }

                    updateScores();

                    // Records the user as the last capturer for the round-end leftover rule.
                    lastEat = true;
                    // Second flight: from the field to the user's pile, shrinking to the pile card
                    // height and flipping as it starts.
                    float scaleValue = getResources().getDimension(R.dimen.card_height_small2) / getResources().getDimension(R.dimen.card_height);
                    ObjectAnimator transAnimationX = ObjectAnimator.ofFloat(cardAnim, "x",
                            leftMarginEnd, userDeck.getLeft());
                    ObjectAnimator transAnimationY = ObjectAnimator.ofFloat(cardAnim, "y",
                            topMarginEnd, userDeck.getTop());
                    ObjectAnimator transAnimationH = ObjectAnimator.ofFloat(cardAnim, "scaleY",
                            scaleValue);
                    ObjectAnimator transAnimationW = ObjectAnimator.ofFloat(cardAnim, "scaleX",
                            scaleValue);
                    cardAnim.setPivotX(0);
                    cardAnim.setPivotY(0);
                    transAnimationX.setDuration(300);
                    transAnimationY.setDuration(300);
                    transAnimationH.setDuration(300);
                    transAnimationW.setDuration(300);
                    transAnimationX.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            cardAnim.flip();
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            gameScreen.removeView(cardAnim);
                            userDeckCount.setText("" + (cardsUser));
                            // Once either score passes 40, the match ends at once without
                            // finishing the round.
                            if(!gameFinished && (scoreCpu>40 || scoreUser>40)) {
                                endGame();
                            } else {
                                // In an even round the user plays first, so the turn passes to the
                                // cpu. In an odd round the user plays second, so the turn passes
                                // only while the user still holds cards; an empty hand then ends
                                // the deal.
                                if (nbGames % 2 == 0 || userLayout.userCards.size() > 0) {
                                    moveTurn(!userTurn);

                                    cpuPlay(0);
                                } else {
                                    if (cardManager.deckCards.size() > 0) {
                                        // upperFieldCard is cleared before dealing, so a card laid
                                        // in the old deal is not treated as the last laid card in
                                        // the new one; fillCpuLayout deals the cpu first, as in
                                        // odd rounds.
                                        cardManager.upperFieldCard = null;
                                        fillCpuLayout();
                                    } else {
                                        // Round end with an empty deck: leftover field cards go to
                                        // the last capturer. If that was the user, who also played
                                        // the final card, the user gains only the cards; otherwise
                                        // the cpu gains the cards and 5 points.
                                        if (cardManager.fieldCards.size() > 0) {
                                            if (lastEat)
                                                cardsUser += cardManager.fieldCards.size();
                                            else {
                                                scoreCpu += 5;
                                                cardsCpu += cardManager.fieldCards.size();
                                            }
                                            cardManager.fieldCards.clear();
                                            fieldLayout.removeAllCards();
                                        }
                                        // Only the excess over 20 captured cards scores. For
                                        // example, cardsUser 24 gives the user 4, while cardsUser
                                        // 18 with cardsCpu 22 gives the cpu 2; with 20 each, the
                                        // cpu branch adds 0.
                                        if (cardsUser > 20)
                                            scoreUser += (cardsUser - 20);
                                        else
                                            scoreCpu += (cardsCpu - 20);

                                        // If neither score has reached 41, the next round starts
                                        // with the scores kept; otherwise the match ends.
                                        if (scoreCpu < 41 && scoreUser < 41) {
                                            updateScores();

                                            startGame();
                                        } else {
                                            updateScores();
                                            endGame();
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    transAnimationX.start();
                    transAnimationY.start();
                    transAnimationH.start();
                    transAnimationW.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            transAnimationX.start();
            transAnimationY.start();
            transAnimationH.start();
            transAnimationW.start();
        } else {
            // A card with no match is added to the field first so that its slot exists, and the
            // copy then flies there and shrinks to field size.
            fieldLayout.addCard(selectedCard, new ViewAttachedListener() {
                @Override
                public void onViewAttachedToScreen() {
                    final CardLayout cardLayout2 = fieldLayout.getViewByCard(selectedCard);
                    int leftMarginEnd, topMarginEnd;
                    leftMarginEnd = fieldLayout.getLeft() + cardLayout2.getLeft();
                    topMarginEnd = fieldLayout.getTop() + cardLayout2.getTop();

                    float scaleValue = getResources().getDimension(R.dimen.card_height_medium) / getResources().getDimension(R.dimen.card_height);
                    ObjectAnimator transAnimationX = ObjectAnimator.ofFloat(cardAnim, "x",
                            leftMargin, leftMarginEnd);
                    ObjectAnimator transAnimationY = ObjectAnimator.ofFloat(cardAnim, "y",
                            topMargin, topMarginEnd);
                    ObjectAnimator transAnimationH = ObjectAnimator.ofFloat(cardAnim, "scaleY",
                            scaleValue);
                    ObjectAnimator transAnimationW = ObjectAnimator.ofFloat(cardAnim, "scaleX",
                            scaleValue);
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
                            // The laid card becomes upperFieldCard and joins fieldCards only once
                            // it has landed; this is the card the cpu's next play may answer.
                            cardManager.upperFieldCard = selectedCard;
                            cardManager.fieldCards.add(cardManager.upperFieldCard);

                            cardLayout2.setVisibility(View.VISIBLE);
                            userLayout.removeCard(selectedCard);
                            gameScreen.removeView(cardAnim);
                            // Uses the same turn, redeal and round-end rules as after a capture,
                            // except that lastEat is left as it was, since nothing was captured.
                            if (nbGames % 2 == 0 || userLayout.userCards.size() > 0) {
                                moveTurn(!userTurn);

                                cpuPlay(0);
                            } else {
                                if (cardManager.deckCards.size() > 0) {
                                    cardManager.upperFieldCard = null;
                                    fillCpuLayout();
                                } else {
                                    if (cardManager.fieldCards.size() > 0) {
                                        if (lastEat)
                                            cardsUser += cardManager.fieldCards.size();
                                        else {
                                            scoreCpu += 5;
                                            cardsCpu += cardManager.fieldCards.size();
                                        }
                                        cardManager.fieldCards.clear();
                                        fieldLayout.removeAllCards();
                                    }

                                    if (cardsUser > 20)
                                        scoreUser += (cardsUser - 20);
                                    else
                                        scoreCpu += (cardsCpu - 20);

                                    if (scoreCpu < 41 && scoreUser < 41) {
                                        updateScores();

                                        startGame();
                                    } else {
                                        updateScores();
                                        endGame();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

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
     * Plays the cpu's card, called from cpuPlay, and mirrors userPlayCard; the flying copy is
     * flipped as it starts. A capture sends the copy to the cpu's pile, records the cpu's card as
     * upperFieldCard and sets lastEat to false. Afterwards the turn returns to the user with
     * canPlay set, new hands are dealt user first, or the round is settled.
     */
    private void cpuPlayCard(final Card selectedCard) {
        final CardLayout cardLayout = cpuLayout.getViewByCard(selectedCard);
        int leftMargin, topMargin;
        // The scroll offset is subtracted for the same reason as in userPlayCard.
        leftMargin = cpuLayout.getLeft() + ((LinearLayout) cardLayout.getParent()).getLeft() + cardLayout.getLeft() - cpuLayout.getScrollX();
        topMargin = cpuLayout.getTop() + ((LinearLayout) cardLayout.getParent()).getTop() + cardLayout.getTop();
        final CardLayout cardAnim = new CardLayout(this, (Card) cardLayout.getTag(), true);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.card_width),
                (int) getResources().getDimension(R.dimen.card_height));
        params.setMargins(leftMargin, topMargin, 0, 0);
        cardAnim.setLayoutParams(params);
        gameScreen.addView(cardAnim);

        if (fieldLayout.hasCardNumber(selectedCard.cardNumber)) {
            final CardLayout cardLayout2 = fieldLayout.getViewByCardNumber(selectedCard.cardNumber);
            int leftMarginEnd, topMarginEnd;
            leftMarginEnd = fieldLayout.getLeft() + cardLayout2.getLeft();
            topMarginEnd = fieldLayout.getTop() + cardLayout2.getTop();

            ObjectAnimator transAnimationX = ObjectAnimator.ofFloat(cardAnim, "x",
                    leftMargin, leftMarginEnd);
            ObjectAnimator transAnimationY = ObjectAnimator.ofFloat(cardAnim, "y",
                    topMargin, topMarginEnd);
            float scaleValue = getResources().getDimension(R.dimen.card_height_medium) / getResources().getDimension(R.dimen.card_height);
            ObjectAnimator transAnimationH = ObjectAnimator.ofFloat(cardAnim, "scaleY",
                    scaleValue);
            ObjectAnimator transAnimationW = ObjectAnimator.ofFloat(cardAnim, "scaleX",
                    scaleValue);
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
                    // The answer-chain sound is chosen by pending points exactly as in
                    // userPlayCard.
                    if (cardManager.upperFieldCard != null && selectedCard.cardNumber == cardManager.upperFieldCard.cardNumber) {
                        if (points == 5)
                            soundManager.playSound(SoundManager.KHAMSA);
                        else if (points == 10)
                            soundManager.playSound(SoundManager.ACHRA);
                        else
                            soundManager.playSound(SoundManager.WAHED);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (cardManager.upperFieldCard != null && selectedCard.cardNumber == cardManager.upperFieldCard.cardNumber) {
                        // If the user holds the same number, 5 more points become pending. Rather
                        // than calling a play method, the user gets the turn with
                        // userCardNumberToPlay set, so userCardListener accepts only that number,
                        // and the capture waits.
                        if (userLayout.hasCardNumber(selectedCard)) {
                            points += 5;
                            cardLayout2.setCard(selectedCard);
                            cpuLayout.removeCard(selectedCard);
                            gameScreen.removeView(cardAnim);
                            // canPlay must be set here, because the user's next play is a tap
                            // rather than a call.
                            userCardNumberToPlay = selectedCard.cardNumber;
                            canPlay = true;
                            moveTurn(!userTurn);
                            return;
                        } else {
                            if (points == 5) {
                                cardsCpu++;
                            } else if (points == 10) {
                                cardsCpu += 2;
                            } else {
                                points++;
                            }
                        }
                    }
                    // The pending chain points go to the cpu, and the chain restarts from 0.
                    scoreCpu += points;
                    points = 0;

                    cardManager.fieldCards.remove(cardLayout2.getTag());
                    // The cpu's played card becomes upperFieldCard, so a later user capture of
                    // that number follows the answer rules.
                    cardManager.upperFieldCard = selectedCard;
                    fieldLayout.removeCard((Card) cardLayout2.getTag());
                    cpuLayout.removeCard(selectedCard);
                    // Marks the cpu as the last capturer.
                    lastEat = false;

                    // Sweeps the following numbers in a row, with 7 followed by 10, exactly as in
                    // the user's capture.
                    int nextValue = selectedCard.cardNumber + 1;
                    if (nextValue == 8)
                        nextValue = 10;
                    cardsCpu += 2;

                    while (fieldLayout.hasCardNumber(nextValue)) {
                        CardLayout cardLayout3 = fieldLayout.getViewByCardNumber(nextValue);
                        cardManager.fieldCards.remove(cardLayout3.getTag());
                        fieldLayout.removeCard((Card) cardLayout3.getTag());
                        nextValue++;
                        if (nextValue == 8)
                            nextValue = 10;
                        cardsCpu++;
                    }
                    // Emptying the field gives the cpu one extra point.
                    if (cardManager.fieldCards.size() == 0) {
                        soundManager.playSound(SoundManager.MISSA);
                        scoreCpu++;
                    }

                    updateScores();

                    float scaleValue = getResources().getDimension(R.dimen.card_height_small2) / getResources().getDimension(R.dimen.card_height);
                    ObjectAnimator transAnimationX = ObjectAnimator.ofFloat(cardAnim, "x",
                            leftMarginEnd, cpuDeck.getLeft());
                    ObjectAnimator transAnimationY = ObjectAnimator.ofFloat(cardAnim, "y",
                            topMarginEnd, cpuDeck.getTop());
                    ObjectAnimator transAnimationH = ObjectAnimator.ofFloat(cardAnim, "scaleY",
                            scaleValue);
                    ObjectAnimator transAnimationW = ObjectAnimator.ofFloat(cardAnim, "scaleX",
                            scaleValue);
                    cardAnim.setPivotX(0);
                    cardAnim.setPivotY(0);
                    transAnimationX.setDuration(300);
                    transAnimationY.setDuration(300);
                    transAnimationH.setDuration(300);
                    transAnimationW.setDuration(300);
                    transAnimationX.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            cardAnim.flip();
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            gameScreen.removeView(cardAnim);
                            // The pile count is refreshed only after the copy has landed.
                            cpuDeckCount.setText("" + (cardsCpu));
                            // A score above 40 ends the match before any turn change.
                            if(!gameFinished && (scoreCpu>40 || scoreUser>40)) {
                                endGame();
                            }
                            else {
                                // In an odd round the cpu plays first, so the turn passes to the
                                // user. In an even round the cpu plays second, so the turn passes
                                // only while the cpu still holds cards. Otherwise new hands are
                                // dealt, user first, or the round is settled.
                                if (nbGames % 2 != 0 || cpuLayout.userCards.size() > 0) {
                                    canPlay = true;
                                    moveTurn(!userTurn);
                                } else {
                                    if (cardManager.deckCards.size() > 0) {
                                        cardManager.upperFieldCard = null;
                                        fillUserLayout();
                                    } else {
                                        if (cardManager.fieldCards.size() > 0) {
                                            // Leftover field cards go to the last capturer. If
                                            // that was the user, who did not play the final card
                                            // here, the user also gains 5 points; a cpu last
                                            // capture gives the cpu only the cards.
                                            if (lastEat) {
                                                scoreUser += 5;
                                                cardsUser += cardManager.fieldCards.size();
                                            } else
                                                cardsCpu += cardManager.fieldCards.size();

                                            cardManager.fieldCards.clear();
                                            fieldLayout.removeAllCards();
                                        }

                                        // Scores the excess over 20 captured cards, as after the
                                        // user's final card.
                                        if (cardsUser > 20)
                                            scoreUser += (cardsUser - 20);
                                        else
                                            scoreCpu += (cardsCpu - 20);

                                        if (scoreCpu < 41 && scoreUser < 41) {
                                            updateScores();

                                            startGame();
                                        } else {
                                            updateScores();
                                            endGame();
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    transAnimationX.start();
                    transAnimationY.start();
                    transAnimationH.start();
                    transAnimationW.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            transAnimationX.start();
            transAnimationY.start();
            transAnimationH.start();
            transAnimationW.start();
        } else {
            // A card with no match is added to the field, and the flipping copy flies to the new
            // slot.
            fieldLayout.addCard(selectedCard, new ViewAttachedListener() {
                @Override
                public void onViewAttachedToScreen() {
                    final CardLayout cardLayout2 = fieldLayout.getViewByCard(selectedCard);
                    int leftMarginEnd, topMarginEnd;
                    leftMarginEnd = fieldLayout.getLeft() + cardLayout2.getLeft();
                    topMarginEnd = fieldLayout.getTop() + cardLayout2.getTop();

                    ObjectAnimator transAnimationX = ObjectAnimator.ofFloat(cardAnim, "x",
                            leftMargin, leftMarginEnd);
                    ObjectAnimator transAnimationY = ObjectAnimator.ofFloat(cardAnim, "y",
                            topMargin, topMarginEnd);
                    float scaleValue = getResources().getDimension(R.dimen.card_height_medium) / getResources().getDimension(R.dimen.card_height);
                    ObjectAnimator transAnimationH = ObjectAnimator.ofFloat(cardAnim, "scaleY",
                            scaleValue);
                    ObjectAnimator transAnimationW = ObjectAnimator.ofFloat(cardAnim, "scaleX",
                            scaleValue);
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
                            // The cpu's laid card becomes the card the user may answer.
                            cardManager.upperFieldCard = selectedCard;
                            cardManager.fieldCards.add(cardManager.upperFieldCard);

                            cardLayout2.setVisibility(View.VISIBLE);
                            cpuLayout.removeCard(selectedCard);
                            gameScreen.removeView(cardAnim);
                            // Passes the turn to the user with canPlay set when the round is odd
                            // or the user still holds cards; otherwise it deals or settles the
                            // round as after a capture.
                            if (nbGames % 2 != 0 || userLayout.userCards.size() > 0) {
                                canPlay = true;
                                moveTurn(!userTurn);
                            } else {
                                if (cardManager.deckCards.size() > 0) {
                                    cardManager.upperFieldCard = null;
                                    fillUserLayout();
                                } else {
                                    if (cardManager.fieldCards.size() > 0) {
                                        if (lastEat) {
                                            scoreUser += 5;
                                            cardsUser += cardManager.fieldCards.size();
                                        } else
                                            cardsCpu += cardManager.fieldCards.size();

                                        cardManager.fieldCards.clear();
                                        fieldLayout.removeAllCards();
                                    }
                                    if (cardsUser > 20)
                                        scoreUser += (cardsUser - 20);
                                    else
                                        scoreCpu += (cardsCpu - 20);

                                    if (scoreCpu < 41 && scoreUser < 41) {
                                        updateScores();

                                        startGame();
                                    } else {
                                        updateScores();
                                        endGame();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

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
     * Replaces the default back action with a confirmation dialog. super is not called, so the
     * activity closes only through the dialog. The cancel button is labelled leave and finishes
     * the activity, while confirm is labelled keep playing and only dismisses the dialog.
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
        //This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        dialog.show();
    }

    /**
     * Called after each scoring step so that the header never lags behind the fields.
     */
    private void updateScores() {
        score.setText(scoreUser + " - " + scoreCpu);
    }

    /**
     * Scores same-number cards in the newly dealt hands, after each deal's second hand. Each map
     * entry is read as a card number with a count. A count of 2 adds 1 point and plays RONDA once
     * per player; any other count adds 5 and plays TRINGA. A hand is counted only while its
     * owner's score is below 36. All points found in both hands go to a single player.
     */
    private void playersHasRonda() {
        HashMap<Integer, Integer> userRonda = userLayout.getCards();
        HashMap<Integer, Integer> cpuRonda = cpuLayout.getCards();
        int biggestUser = 0, biggestCpu = 0;
        int rondaPoints = 0;
        boolean userRondaSound = true, cpuRondaSound = true;
        int delay = 0;

        if (scoreUser < 36) {
            for (Map.Entry<Integer, Integer> pair : userRonda.entrySet()) {
                if (pair.getValue() == 2) {
                    rondaPoints++;
                    if (pair.getKey() > biggestUser)
                        biggestUser = pair.getKey();
                    if (userRondaSound) {
                        userRondaSound = false;
                        soundManager.playSound(SoundManager.RONDA);
                    }
                } else {
                    rondaPoints += 5;
                    biggestUser = pair.getKey();
                    soundManager.playSound(SoundManager.TRINGA);
                }
                // Each user entry adds 800 ms, and the cpu's sounds are posted with this delay so
                // that they play after the user's.
                delay += 800;
            }
        }
        if (scoreCpu < 36) {
            for (Map.Entry<Integer, Integer> pair : cpuRonda.entrySet()) {
                if (pair.getValue() == 2) {
                    rondaPoints++;
                    if (pair.getKey() > biggestCpu)
                        biggestCpu = pair.getKey();
                    if (cpuRondaSound) {
                        cpuRondaSound = false;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                soundManager.playSound(SoundManager.RONDA);
                            }
                        }, delay);
                    }
                } else {
                    rondaPoints += 5;
                    biggestCpu = pair.getKey();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            soundManager.playSound(SoundManager.TRINGA);
                        }
                    }, delay);
                }
            }
        }
        // If only one side is at 36 or more, the other side takes everything. Otherwise a count of
        // 3 beats pairs, and then the higher number wins, while equal numbers give nobody the
        // points. For example, a user pair of 3s and a cpu pair of 6s give 2 points, and 6 > 3
        // gives them to the cpu. With both sides at 36 or more nothing was counted, so 0 is added.
        if (scoreCpu > 35 && scoreUser < 36)
            scoreUser += rondaPoints;
        else if (scoreCpu < 36 && scoreUser > 35)
            scoreCpu += rondaPoints;
        else {
            if (userRonda.containsValue(3)) {
                if (cpuRonda.containsValue(3)) {
                    if (biggestUser > biggestCpu)
                        scoreUser += rondaPoints;
                    else if (biggestUser < biggestCpu)
                        scoreCpu += rondaPoints;
                } else {
                    scoreUser += rondaPoints;
                }
            } else if (cpuRonda.containsValue(3)) {
                scoreCpu += rondaPoints;
            } else {
                if (biggestUser > biggestCpu)
                    scoreUser += rondaPoints;
                else if (biggestUser < biggestCpu)
                    scoreCpu += rondaPoints;
            }
        }
        updateScores();
    }

    /**
     * Sets userTurn and highlights the player's photo background. For the user only, it also
     * flashes a centred text: a 400 ms fade in, then a 400 ms fade out that starts after 800 ms,
     * so the text stays fully visible for about 400 ms before it is removed. It does not start the
     * cpu's move; callers call cpuPlay themselves.
     */
    private void moveTurn(boolean turn) {
        userTurn = turn;
        if (userTurn) {
            backUserPhoto.setBackgroundResource(R.drawable.back_photo_selected);
            backOponentPhoto.setBackgroundResource(R.drawable.back_photo_unselected);

            final TextView yourTurn = new TextView(this);
            yourTurn.setText(R.string.your_turn);
            yourTurn.setTextColor(Color.WHITE);
            yourTurn.setTextSize(44);
            yourTurn.setShadowLayer(5, 2, 2, Color.BLACK);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            yourTurn.setLayoutParams(params);
            gameScreen.addView(yourTurn);

            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(yourTurn, "alpha", 0, 1);
            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(yourTurn, "alpha", 1, 0);
            fadeIn.setDuration(400);
            fadeOut.setDuration(400);
            fadeOut.setStartDelay(800);
            fadeOut.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The temporary text is removed from gameScreen when the fade out ends.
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

    /**
     * Reconnects the shared game client on each resume when a network is available and the client
     * is not already connected.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isNetworkAvailable() && Constants.mGoogleApiClient != null && !Constants.mGoogleApiClient.isConnected()) {
            Constants.mGoogleApiClient.connect();
        }
    }

    /**
     * Request code passed to the sign-in resolution and matched again in onActivityResult.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * True while a resolution started by onConnectionFailed is waiting for its result.
     */
    private boolean mResolvingConnectionFailure = false;
    /**
     * Allows only one automatic sign-in attempt per activity instance.
     */
    private boolean mAutoStartSignInFlow = true;

    /**
     * Loads the player's icon once the client connects, which covers the case where it was not yet
     * connected in onCreate.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        Player me = Games.Players.getCurrentPlayer(Constants.mGoogleApiClient);

        imageManager.loadImage(myPhoto, me.getIconImageUri());
    }

    /**
     * Reconnects right away after a suspension.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        Constants.mGoogleApiClient.connect();
    }

    /**
     * Starts at most one automatic sign-in resolution, and none while one is already pending. The
     * return value of BaseGameUtils is stored as the pending flag.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (!mResolvingConnectionFailure && mAutoStartSignInFlow) {
            mAutoStartSignInFlow = false;
            mResolvingConnectionFailure = BaseGameUtils.resolveConnectionFailure(this,
                    Constants.mGoogleApiClient, connectionResult, RC_SIGN_IN,
                    getString(R.string.signin_other_error));
        }
    }

    /**
     * Only the sign-in request code is handled: the pending flag is cleared, an OK result
     * reconnects, and any other result is reported through BaseGameUtils.
     */
    @Override
    public void onActivityResult(int request, int response, Intent data) {
        super.onActivityResult(request, response, data);
        if (request == RC_SIGN_IN) {
            mResolvingConnectionFailure = false;
            if (response == RESULT_OK) {
                Constants.mGoogleApiClient.connect();
            } else {
                // Tell the user that sign-in failed
                BaseGameUtils.showActivityResultError(this,
                        request, response, R.string.signin_other_error);
            }
        }
    }

    /**
     * Returns true only when there is an active network that reports itself connected; a null
     * active network counts as none.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}

/*
 * Runs one card game per deal between the user and a computer opponent on a single screen, and
 * keeps a running score across rematches. startGame builds a fresh CardManager and deals five
 * cards to each side through animated draws that chain by callback. updateView then turns the
 * first normal deck card onto the field and wires the deck tap. From there turns alternate:
 * userPlayCard and cpuPlayCard move a card to the field, end the deal on an empty hand, or branch
 * on special card types through askUser and cpuPlay. These steps share cardManager's deck, discard
 * and top card, plus fieldColor, piocheNum, userCardTypeToPlay, userTurn and canPlay, while Play
 * Games sign-in and ads run alongside.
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
import android.util.Log;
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
import cytetra.worldwide.hez.enumeration.CardColor;
import cytetra.worldwide.hez.enumeration.CardGame;
import cytetra.worldwide.hez.enumeration.CardType;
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
import com.google.android.gms.games.Player;
import com.google.example.games.basegameutils.BaseGameUtils;

import dagger.android.AndroidInjection;

import java.util.Collections;

import javax.inject.Inject;

/**
 * Also acts as the Google API client's connection and failure callback, loading the player's photo
 * on connect and starting sign-in resolution at most once per failure cycle.
 */
public class HezActivity extends Activity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Shown while a deal is running and hidden by endGame, so the score and photos vanish behind
     * the rematch dialog.
     */
    @BindView(R.id.game_header) LinearLayout gameHeader;

    @BindView(R.id.userPhoto) ImageView myPhoto;
    /**
     * The two photo backgrounds are the turn indicator: moveTurn gives the selected drawable to
     * whichever side is to play.
     */
    @BindView(R.id.backImageOponent) View backOponentPhoto;
    @BindView(R.id.score) TextView score;
    @BindView(R.id.backImageUser) View backUserPhoto;

    @BindView(R.id.adView) AdView mAdView;

    /**
     * The CPU hand; onCreate sets its cards hidden, and cpuPlay and cpuPlayCard read its userCards
     * list directly to choose moves and colours.
     */
    @BindView(R.id.cpuCards) UserCardLayout cpuLayout;
    @BindView(R.id.fieldCard) ImageView fieldImage;
    @BindView(R.id.deckCard) ImageView deckImage;
    @BindView(R.id.fieldColor) ImageView fieldColorImage;
    @BindView(R.id.game_screen) RelativeLayout gameScreen;
    @BindView(R.id.userCards) UserCardLayout userLayout;

    /**
     * Rebuilt by every startGame, so deck, discard pile and top field card never carry over
     * between deals.
     */
    private CardManager cardManager;

    /**
     * userTurn gates deck taps and cpuPlay. canPlay also gates card and deck taps, and callers set
     * it separately from moveTurn.
     */
    private boolean userTurn = false;
    private boolean canPlay = false;
    private boolean isAdLoaded = false;
    /**
     * Flipped at the start of each deal, so the first deal has it true and later deals alternate.
     * When true the CPU is dealt first and the user opens play; when false the user is dealt first
     * and the CPU opens.
     */
    private boolean firstHand = false;
    /**
     * Running total of cards owed after HEZ2 cards. Each HEZ2 adds its effect, and the total is
     * paid out and reset to zero when a side cannot or will not counter.
     */
    private int piocheNum = 0;
    /**
     * Type the user is restricted to while answering a confirmed counter. NORMAL means no
     * restriction. It is reset when the user plays a card or taps the deck.
     */
    private CardType userCardTypeToPlay = CardType.NORMAL;
    /**
     * Colour a played card must match. It usually follows the top field card, but a TALEB choice
     * overrides it through setColorImage without changing the top card.
     */
    private CardColor fieldColor;

    /**
     * nbGames counts finished deals and drives the every-second-deal interstitial; the two scores
     * persist across rematches within this activity.
     */
    private int scoreUser = 0, scoreCpu = 0, nbGames = 0;

    @Inject
    ImageManager imageManager;
    @Inject
    UserScore userScore;
    @Inject
    SoundManager soundManager;

    /**
     * Overwritten in onCreate from the launching intent, so this default is only visible before
     * that point.
     */
    private CardGame cardGame = CardGame.HEZ2;
    private Context ctx;

    /**
     * Interstitial and its request are kept in fields so the close callback can load the next ad
     * with the same request.
     */
    private InterstitialAd adInter;
    private AdRequest adRequest;

    /**
     * Tap handler for every card in the user's hand; each card view carries its Card as the tag.
     */
    private View.OnClickListener userCardListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Both flags must be set: userTurn says it is the user's turn, and canPlay is false
            // while a played card is still flying or between steps.
            if (userTurn && canPlay) {
                Card selectedCard = (Card) view.getTag();
                // A card is accepted if its number matches the top field card or its colour
                // matches fieldColor, and, while a counter restriction is active, its type equals
                // userCardTypeToPlay. Example: top card 7 with fieldColor COPAS after a TALEB, no
                // restriction: any 7 or any COPAS card is accepted. Under a HEZ2 restriction, only
                // a matching HEZ2 card is.
                if ((selectedCard.cardNumber == cardManager.upperFieldCard.cardNumber) &&
                        (userCardTypeToPlay == CardType.NORMAL || selectedCard.cardType == userCardTypeToPlay)) {
                    // Cleared before the animation starts so a second tap cannot launch another
                    // card before the first lands.
                    canPlay = false;
                    userPlayCard(selectedCard);
                } else if (selectedCard.cardColor == fieldColor &&
                        (userCardTypeToPlay == CardType.NORMAL || selectedCard.cardType == userCardTypeToPlay)) {
                    canPlay = false;
                    userPlayCard(selectedCard);
                }
            }
        }
    };

    /**
     * Order matters: dependencies are injected first, the layout is inflated before ButterKnife
     * binds views into it, and the hand listener is set before any card is dealt.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        // Dagger's Android injection is done before super.onCreate, as that library requires for
        // activities.
        AndroidInjection.inject(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_layout);
        ButterKnife.bind(this);
        ctx = getApplicationContext();

        userLayout.setCardListener(userCardListener);
        cpuLayout.setCardsHidden(true);

        // Enum.valueOf throws IllegalArgumentException for an unknown name and
        // NullPointerException when the extra is missing, so the caller must pass a valid CardGame
        // name under this key.
        cardGame = CardGame.valueOf(getIntent().getStringExtra("CARD_GAME"));

        // The photo is loaded here only when the shared client is already connected; otherwise
        // onConnected loads it later.
        if (Constants.mGoogleApiClient != null && Constants.mGoogleApiClient.isConnected()) {
            Player me = Games.Players.getCurrentPlayer(Constants.mGoogleApiClient);
            imageManager.loadImage(myPhoto, me.getIconImageUri());
        }
        loadPubInterstitial();
        loadPubBanner();
        startGame();
    }

    /**
     * Resets the board and per-deal state, then deals after an 800 ms delay that lets the shuffle
     * sound play first. The scores and nbGames are kept.
     */
    private void startGame() {
        gameHeader.setVisibility(View.VISIBLE);
        score.setText(scoreUser + " - " + scoreCpu);
        userLayout.removeAllCards();
        cpuLayout.removeAllCards();

        // Clearing the field and colour images with resource 0 leaves them empty until fieldDraw
        // turns the first card.
        deckImage.setImageResource(R.drawable.s_back);
        fieldImage.setImageResource(0);
        fieldColorImage.setImageResource(0);

        userCardTypeToPlay = CardType.NORMAL;
        piocheNum = 0;
        userTurn = false;

        // First deal: false becomes true, so the CPU is dealt first and the user opens. Second
        // deal: false, so the user is dealt first and the CPU opens.
        firstHand = !firstHand;

        cardManager = new CardManager(cardGame, false);

        soundManager.playSound(SoundManager.SHUFFLE);
        // The Handler is created on the UI thread, so the deal runs there after the delay.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                if (firstHand) {
                    fillCpuLayout();
                } else {
                    fillUserLayout();
                }
            }
        }, 800);
    }

    /**
     * Clears the table after a win or loss. canPlay is left as is, but userTurn is false, which
     * blocks card and deck taps until the next deal hands the turn over.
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
     * Deals five cards to the user. Dealing order is chained through the callbacks: with firstHand
     * the CPU has already been dealt so the field is turned next; otherwise the CPU is dealt
     * after.
     */
    private void fillUserLayout() {
        userDraw(5, new DrawListener() {
            @Override public void onDrawFinished() {
                if (firstHand) {
                    updateView();
                } else {
                    fillCpuLayout();
                }
            }
        });
    }

    /**
     * Mirror of fillUserLayout: with firstHand the user is dealt next, otherwise both hands are
     * full and the field is turned.
     */
    private void fillCpuLayout() {
        cpuDraw(5, new DrawListener() {
            @Override public void onDrawFinished() {
                if (firstHand) {
                    fillUserLayout();
                } else {
                    updateView();
                }
            }
        });
    }

    /**
     * Called once per deal after both hands are full. It turns the first NORMAL deck card onto the
     * field; if the deck holds no NORMAL card, none is turned and no turn is handed out.
     */
    private void updateView() {
        // Special cards are skipped so a deal never opens on a HEZ2, TALEB or REPOS effect.
        for (Card card : cardManager.deckCards) {
            if (card.cardType == CardType.NORMAL) {
                fieldDraw(card);
                // fieldDraw removes the card from deckCards, so the loop must stop at once;
                // continuing the for-each over a modified list would throw
                // ConcurrentModificationException.
                break;
            }
        }
        // The listener is set again after every deal and replaces the previous one. The turn moves
        // to the CPU before drawing, so a second tap is ignored, and a tap while the user's card
        // flies (canPlay false) too. It then draws one card, or the HEZ2 total when a confirmed
        // counter is left unplayed, lifts the counter restriction and lets the CPU play.
        deckImage.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (userTurn && canPlay) {
                    moveTurn(false);
                    final boolean penalty = userCardTypeToPlay == CardType.HEZ2;
                    userCardTypeToPlay = CardType.NORMAL;
                    userDraw(penalty ? piocheNum : 1, new DrawListener() {
                        @Override public void onDrawFinished() {
                            if (penalty) {
                                piocheNum = 0;
                            }
                            cpuPlay(CardType.NORMAL);
                        }
                    });
                }
            }
        });
    }

    /**
     * Single place that sets fieldColor, so the colour rule in the card listener and cpuPlay
     * always matches the small colour icon. A colour outside the four cases updates fieldColor but
     * leaves the icon unchanged.
     */
    private void setColorImage(CardColor cardColor) {
        fieldColor = cardColor;
        switch (cardColor) {
            case COPAS: {
                fieldColorImage.setImageResource(R.drawable.ic_type_copa_small);
                break;
            }
            case ZRAWET: {
                fieldColorImage.setImageResource(R.drawable.ic_type_basto_small);
                break;
            }
            case SYOUF: {
                fieldColorImage.setImageResource(R.drawable.ic_type_espada_small);
                break;
            }
            case DHEB: {
                fieldColorImage.setImageResource(R.drawable.ic_type_oro_small);
                break;
            }
        }
    }

    /**
     * Opens the field: records the card as the top card, removes it from the deck, and animates a
     * copy from the deck to the field. When it lands, the turn goes to whoever opens this deal.
     */
    private void fieldDraw(final Card selectedCard) {
        cardManager.upperFieldCard = selectedCard;
        // Removed by object, not by index, because the caller found it by scanning rather than
        // taking the head of the deck.
        cardManager.deckCards.remove(selectedCard);

        final CardLayout cardAnim = new CardLayout(this, selectedCard, true);
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.card_width),
                (int) getResources().getDimension(R.dimen.card_height));

        // The flying copy starts exactly over the deck image; x and y are then animated to the
        // field image's position.
        params.setMargins(deckImage.getLeft(), deckImage.getTop(), 0, 0);
        cardAnim.setLayoutParams(params);
        gameScreen.addView(cardAnim);

        final ObjectAnimator transAnimationX = ObjectAnimator.ofFloat(cardAnim, "x",
                deckImage.getLeft(), fieldImage.getLeft());

        final ObjectAnimator transAnimationY = ObjectAnimator.ofFloat(cardAnim, "y",
                deckImage.getTop(), fieldImage.getTop());

        transAnimationX.setDuration(300);
        transAnimationY.setDuration(300);
        // Only the X animator carries a listener; the Y animator has the same 300 ms duration, so
        // the end of X also marks the end of the whole move.
        transAnimationX.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) {
                cardAnim.flip();
            }

            @Override public void onAnimationEnd(Animator animation) {
                fieldImage.setImageResource(selectedCard.getFrontCardImage(ctx));
                setColorImage(selectedCard.cardColor);
                gameScreen.removeView(cardAnim);

                // With firstHand the user opens and may tap at once; otherwise the CPU gets the
                // turn first, because cpuPlay does nothing while userTurn is true.
                if (firstHand) {
                    canPlay = true;
                    moveTurn(true);
                } else {
                    moveTurn(false);
                    cpuPlay(CardType.NORMAL);
                }
            }

            @Override public void onAnimationCancel(Animator animation) {

            }

            @Override public void onAnimationRepeat(Animator animation) {

            }
        });
        transAnimationX.start();
        transAnimationY.start();
    }

    /**
     * Draws num cards into the CPU hand one at a time: each card's landing calls cpuDraw with num
     * − 1, and the listener runs once when num reaches zero. Example: num 3 runs three animations
     * of 300 ms each, then calls the listener. With num 0 the listener runs at once, and a null
     * listener is skipped.
     */
    private void cpuDraw(final int num, final DrawListener drawListener) {
        if (num > 0) {
            // An empty deck is refilled from the discard pile and shuffled. The top field card is
            // not in fieldCards, so it stays on the field.
            if (cardManager.deckCards.size() == 0) {
                cardManager.deckCards.addAll(cardManager.fieldCards);
                Collections.shuffle(cardManager.deckCards);
                cardManager.fieldCards.clear();
            }

            // Cards are always taken from the head of the deck.
            final Card selectedCard = cardManager.deckCards.get(0);
            cardManager.deckCards.remove(0);

            final CardLayout cardAnim = new CardLayout(this, selectedCard, true);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.card_width),
                    (int) getResources().getDimension(R.dimen.card_height));

            params.setMargins(deckImage.getLeft(), deckImage.getTop(), 0, 0);
            cardAnim.setLayoutParams(params);
            gameScreen.addView(cardAnim);

            // The target position is computed only after the new hand card is attached and laid
            // out, because until then its getLeft, getTop and getWidth are not final.
            cpuLayout.addCard(selectedCard, new ViewAttachedListener() {
                @Override public void onViewAttachedToScreen() {
                    final CardLayout cardLayout = cpuLayout.getViewByCard(selectedCard);

                    // Target x is the card's position inside its row, plus the row and hand
                    // offsets. If the card would stick out past the hand's width, it is pinned to
                    // the right edge instead. Example: row left 20, card left 560, card width 80,
                    // hand width 600: 660 > 600, so x becomes hand left + 20 + 600 − 80 = hand
                    // left + 540 rather than hand left + 580.
                    int leftMargin = (((LinearLayout) cardLayout.getParent()).getLeft() + cpuLayout.getLeft() + cardLayout.getLeft());
                    if (((LinearLayout) cardLayout.getParent()).getLeft() + cardLayout.getLeft()
                            + cardLayout.getWidth() > cpuLayout.getWidth()) {
                        leftMargin = ((LinearLayout) cardLayout.getParent()).getLeft() + cpuLayout.getLeft()
                                + cpuLayout.getWidth() - cardLayout.getWidth();
                    }
                    int topMargin = ((LinearLayout) cardLayout.getParent()).getTop() + cpuLayout.getTop() + cardLayout.getTop();
                    final ObjectAnimator transAnimationX = ObjectAnimator.ofFloat(cardAnim, "x",
                            deckImage.getLeft(), leftMargin);
                    final ObjectAnimator transAnimationY = ObjectAnimator.ofFloat(cardAnim, "y",
                            deckImage.getTop(), topMargin);
                    transAnimationX.setDuration(300);
                    transAnimationY.setDuration(300);
                    transAnimationX.addListener(new Animator.AnimatorListener() {
                        @Override public void onAnimationStart(Animator animation) {
                            soundManager.playSound(SoundManager.DRAW);
                        }

                        // The real hand card is made visible and the flying copy removed before
                        // the recursive call, so every landed card shows before the next one
                        // flies.
                        @Override public void onAnimationEnd(Animator animation) {
                            cardLayout.setVisibility(View.VISIBLE);
                            gameScreen.removeView(cardAnim);
                            cpuDraw(num - 1, drawListener);
                        }

                        @Override public void onAnimationCancel(Animator animation) {

                        }

                        @Override public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    transAnimationX.start();
                    transAnimationY.start();
                }
            });
        } else if (drawListener != null) {
            drawListener.onDrawFinished();
        }
    }

    /**
     * Same chained, one-card-per-animation draw as cpuDraw, with the same refill and edge-pinning
     * rules, but into the user's hand, with the copy flipped to its face.
     */
    private void userDraw(final int num, final DrawListener drawListener) {
        if (num > 0) {
            if (cardManager.deckCards.size() == 0) {
                cardManager.deckCards.addAll(cardManager.fieldCards);
                Collections.shuffle(cardManager.deckCards);
                cardManager.fieldCards.clear();
            }

            final Card selectedCard = cardManager.deckCards.get(0);
            cardManager.deckCards.remove(0);

            final CardLayout cardAnim = new CardLayout(this, selectedCard, true);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.card_width),
                    (int) getResources().getDimension(R.dimen.card_height));

            params.setMargins(deckImage.getLeft(), deckImage.getTop(), 0, 0);
            cardAnim.setLayoutParams(params);
            gameScreen.addView(cardAnim);

            userLayout.addCard(selectedCard, new ViewAttachedListener() {
                @Override public void onViewAttachedToScreen() {
                    final CardLayout cardLayout = userLayout.getViewByCard(selectedCard);

                    int leftMargin = (((LinearLayout) cardLayout.getParent()).getLeft() + userLayout.getLeft() + cardLayout.getLeft());
                    if (((LinearLayout) cardLayout.getParent()).getLeft() + cardLayout.getLeft()
                            + cardLayout.getWidth() > userLayout.getWidth()) {
                        leftMargin = ((LinearLayout) cardLayout.getParent()).getLeft() + userLayout.getLeft()
                                + userLayout.getWidth() - cardLayout.getWidth();
                    }
                    int topMargin = ((LinearLayout) cardLayout.getParent()).getTop() + userLayout.getTop() + cardLayout.getTop();
                    final ObjectAnimator transAnimationX = ObjectAnimator.ofFloat(cardAnim, "x",
                            deckImage.getLeft(), leftMargin);
                    final ObjectAnimator transAnimationY = ObjectAnimator.ofFloat(cardAnim, "y",
                            deckImage.getTop(), topMargin);
                    transAnimationX.setDuration(300);
                    transAnimationY.setDuration(300);
                    transAnimationX.addListener(new Animator.AnimatorListener() {
                        @Override public void onAnimationStart(Animator animation) {
                            soundManager.playSound(SoundManager.DRAW);
                        }

                        @Override public void onAnimationEnd(Animator animation) {
                            cardLayout.setVisibility(View.VISIBLE);
                            gameScreen.removeView(cardAnim);
                            userDraw(num - 1, drawListener);
                        }

                        @Override public void onAnimationCancel(Animator animation) {

                        }

                        @Override public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    transAnimationX.start();
                    transAnimationY.start();
                    // Flipped right after the move starts, unlike cpuDraw, where the copy is never
                    // flipped.
                    cardAnim.flip();
                }
            });
        } else if (drawListener != null) {
            drawListener.onDrawFinished();
        }
    }

    /**
     * Schedules the CPU's move 1 s later, but only when it is not the user's turn; callers must
     * set userTurn false with moveTurn first, or nothing happens. type restricts the CPU to that
     * card type; NORMAL means any type.
     */
    private void cpuPlay(final CardType type) {
        if (!userTurn) {
            new Handler().postDelayed(new Runnable() {
                @Override public void run() {
                    Card selectedCard = null;
                    // Scan order decides the pick. A card matching only by colour ends the scan at
                    // once; a card matching by number, including one matching both, is kept but
                    // scanning goes on. Example: field 5 and colour DHEB, hand [5 COPAS, 5 DHEB, 3
                    // DHEB]: 5 COPAS, then 5 DHEB are kept, then 3 DHEB matches by colour and is
                    // played.
                    for (int i = 0; i < cpuLayout.userCards.size(); i++) {
                        if ((cpuLayout.userCards.get(i).cardNumber == cardManager.upperFieldCard
                                .cardNumber)
                                && (type == CardType.NORMAL
                                || cpuLayout.userCards.get(i).cardType == type)) {
                            selectedCard = cpuLayout.userCards.get(i);
                        } else if ((cpuLayout.userCards.get(i).cardColor == fieldColor)
                                && (type == CardType.NORMAL
                                || cpuLayout.userCards.get(i).cardType == type)) {
                            selectedCard = cpuLayout.userCards.get(i);
                            break;
                        }
                    }
                    // With no playable card the CPU draws one card and passes; the user then gets
                    // the turn with taps enabled. A restricted CPU that cannot answer also ends up
                    // here.
                    if (selectedCard != null) {
                        cpuPlayCard(selectedCard);
                    } else {
                        cpuDraw(1, new DrawListener() {
                            @Override public void onDrawFinished() {
                                canPlay = true;
                                moveTurn(true);
                            }
                        });
                    }
                }
            }, 1000);
        }
    }

    /**
     * Two dialogs share this method. For a TALEB the user picks the new colour. For any other
     * special card played by the CPU, the user is offered a counter. Both dialogs cannot be
     * cancelled, so play waits for a button.
     */
    private void askUser(final Card cpuCard) {
        // Reached when the user has just played a TALEB, so this colour choice belongs to the
        // user.
        if (cpuCard.cardType == CardType.TALEB) {
            final Dialog chooseDialog = new Dialog(HezActivity.this);
            View view = LayoutInflater.from(HezActivity.this).inflate(R.layout.choose_color_layout,
                    null);
            chooseDialog.setContentView(view);
            chooseDialog.setCanceledOnTouchOutside(false);
            chooseDialog.setCancelable(false);
            chooseDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            ImageView syoufColor = ButterKnife.findById(view, R.id.syouf_color);
            syoufColor.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    chooseDialog.dismiss();
                    moveTurn(false);
                    setColorImage(CardColor.SYOUF);
                    // After the colour is set, the CPU must answer with a TALEB if it holds that
                    // type, and otherwise plays under the normal rules against the new colour. The
                    // turn was moved first so cpuPlay's guard passes.
                    if (cpuLayout.hasCardType(cpuCard)) {
                        cpuPlay(cpuCard.cardType);
                    } else {
                        cpuPlay(CardType.NORMAL);
                    }
                }
            });

            ImageView zrawetColor = ButterKnife.findById(view, R.id.zrawet_color);
            zrawetColor.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    chooseDialog.dismiss();
                    moveTurn(false);
                    setColorImage(CardColor.ZRAWET);
                    if (cpuLayout.hasCardType(cpuCard)) {
                        cpuPlay(cpuCard.cardType);
                    } else {
                        cpuPlay(CardType.NORMAL);
                    }
                }
            });

            ImageView copasColor = ButterKnife.findById(view, R.id.copas_color);
            copasColor.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    chooseDialog.dismiss();
                    moveTurn(false);
                    setColorImage(CardColor.COPAS);
                    if (cpuLayout.hasCardType(cpuCard)) {
                        cpuPlay(cpuCard.cardType);
                    } else {
                        cpuPlay(CardType.NORMAL);
                    }
                }
            });
            ImageView dhebColor = ButterKnife.findById(view, R.id.dheb_color);
            dhebColor.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    chooseDialog.dismiss();
                    moveTurn(false);
                    setColorImage(CardColor.DHEB);
                    if (cpuLayout.hasCardType(cpuCard)) {
                        cpuPlay(cpuCard.cardType);
                    } else {
                        cpuPlay(CardType.NORMAL);
                    }
                }
            });
            chooseDialog.show();
        } else {
            // Counter dialog: the cards listed are only pictures of the user's counters and cannot
            // be tapped; the choice itself is made later through the normal hand listener under
            // the type restriction.
            View view = LayoutInflater.from(HezActivity.this).inflate(R.layout.respond_layout,
                    null);
            final Dialog dialog = new Dialog(HezActivity.this);
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            LinearLayout chooseCardContent = ButterKnife.findById(view,
                    R.id.choose_card_content);
            TextView title = ButterKnife.findById(view, R.id.titleRespondLayout);
            title.setText(R.string.counter);
            Button cancel = ButterKnife.findById(view, R.id.cancel);
            Button confirm = ButterKnife.findById(view, R.id.confirm);
            // Lists each hand card of the same type that also shares the CPU card's number or
            // colour. This is stricter than the play rule, which checks the top card's number and
            // fieldColor.
            for (int i = 0; i < userLayout.userCards.size(); i++) {
                if (userLayout.userCards.get(i).cardType == cpuCard.cardType && (userLayout
                        .userCards
                        .get(i).cardNumber == cpuCard.cardNumber || userLayout
                        .userCards
                        .get(i).cardColor == cpuCard.cardColor)) {
                    ImageView userCard = new ImageView(HezActivity.this);
                    userCard.setAdjustViewBounds(true);
                    userCard.setImageResource(
                            userLayout.userCards.get(i).getFrontCardImage(ctx));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)
                            getResources().getDimension(R.dimen.card_width_small), (int)
                            getResources().getDimension(R.dimen.card_height_small));

                    params.setMargins((int) getResources().getDimension(R.dimen.card_margin), 0,
                            (int) getResources().getDimension(R.dimen.card_margin), 0);
                    userCard.setLayoutParams(params);
                    chooseCardContent.addView(userCard);
                }
            }

            // Confirm restricts the user to this type and hands over the turn. Playing the counter
            // or tapping the deck later clears the restriction, and the deck tap pays any HEZ2
            // total.
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    dialog.dismiss();
                    userCardTypeToPlay = cpuCard.cardType;
                    canPlay = true;
                    moveTurn(true);
                }
            });
            // Decline leaves userTurn unchanged, still false from the CPU's turn, so cpuPlay's
            // guard lets the CPU play again. For HEZ2 the user first draws the whole running
            // total.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    dialog.dismiss();
                    // Example: the CPU plays a HEZ2 with effect 2 on top of an unanswered total of
                    // 2: piocheNum is 4, the user draws four cards, and the total returns to zero
                    // before the CPU moves.
                    if (cpuCard.cardType == CardType.HEZ2) {
                        userDraw(piocheNum, new DrawListener() {
                            @Override public void onDrawFinished() {
                                piocheNum = 0;
                                cpuPlay(CardType.NORMAL);
                            }
                        });
                    } else {
                        cpuPlay(CardType.NORMAL);
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Reconnects the shared client on each resume, but only with a live network and a client that
     * exists and is not already connected.
     */
    @Override protected void onResume() {
        super.onResume();
        if (isNetworkAvailable() && Constants.mGoogleApiClient != null && !Constants.mGoogleApiClient.isConnected()) {
            Constants.mGoogleApiClient.connect();
        }
    }

    /**
     * Loads the signed-in player's icon into the header photo; ImageManager fetches it
     * asynchronously.
     */
    @Override public void onConnected(Bundle connectionHint) {
        Player me = Games.Players.getCurrentPlayer(Constants.mGoogleApiClient);
        imageManager.loadImage(myPhoto, me.getIconImageUri());
    }

    /**
     * Retries at once with no delay or limit.
     */
    @Override public void onConnectionSuspended(int cause) {
        Constants.mGoogleApiClient.connect();
    }

    /**
     * Sign-in resolution runs at most once per activity: mAutoStartSignInFlow is cleared before
     * the first attempt, and the resolving flag blocks repeats until onActivityResult clears it.
     */
    @Override public void onConnectionFailed(ConnectionResult connectionResult) {
        if (mResolvingConnectionFailure) {
            // Already resolving
            return;
        }

        // Launch the sign-in flow automatically, only once
        if (mAutoStartSignInFlow) {
            mAutoStartSignInFlow = false;
            mResolvingConnectionFailure = BaseGameUtils.resolveConnectionFailure(this,
                    Constants.mGoogleApiClient, connectionResult,
                    RC_SIGN_IN, getString(R.string.signin_other_error));
        }
    }

    /**
     * The banner stays shown only while an ad is loaded and collapses on failure, so no empty
     * space is left.
     */
    private void loadPubBanner() {
        AdRequest adRequestBanner = new AdRequest.Builder().build();
        mAdView.setAdListener(new AdListener() {
            @Override public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }

            @Override public void onAdFailedToLoad(int errorCode) {
                mAdView.setVisibility(View.GONE);
            }
        });
        mAdView.loadAd(adRequestBanner);
    }

    /**
     * Keeps exactly one interstitial ready: isAdLoaded tracks readiness and a closed ad triggers
     * the next load with the same request.
     */
    private void loadPubInterstitial() {
        adInter = new InterstitialAd(this);
        adRequest = new AdRequest.Builder().build();
        adInter.setAdUnitId(getString(R.string.ad_unit));

        adInter.setAdListener(new AdListener() {
            @Override public void onAdLoaded() {
                isAdLoaded = true;
            }

            @Override public void onAdFailedToLoad(int errorCode) {
                isAdLoaded = false;
            }

            // Marked not ready before reloading, so a deal that ends before the new ad arrives
            // shows nothing.
            @Override public void onAdClosed() {
                isAdLoaded = false;
                adInter.loadAd(adRequest);
            }
        });
        adInter.loadAd(adRequest);
    }

    /**
     * Animates the user's chosen card from the hand to the field, then applies its effect. The
     * copy is attached first; the hand card is hidden and the move starts only once the copy
     * reports it is on screen, so both start from the same spot.
     */
    private void userPlayCard(final Card selectedCard) {
        final CardLayout cardLayout = userLayout.getViewByCard(selectedCard);
        // The hand's horizontal scroll is subtracted so the copy starts where the card appears on
        // screen. Example: card content x 700 with scrollX 120 starts at 580 plus offsets. The
        // draw animations skip this because they target positions inside the hand.
        int leftMargin = (((LinearLayout) cardLayout.getParent()).getLeft() + userLayout.getLeft() + cardLayout.getLeft()) -
                userLayout.getScrollX();
        int topMargin = ((LinearLayout) cardLayout.getParent()).getTop() + userLayout.getTop() + cardLayout.getTop();
        final CardLayout cardAnim = new CardLayout(this, (Card) cardLayout.getTag(), false);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) getResources
                ().getDimension(R.dimen.card_width),
                (int) getResources().getDimension(R.dimen.card_height));
        params.setMargins(leftMargin, topMargin, 0, 0);
        cardAnim.setLayoutParams(params);

        final ObjectAnimator transAnimationX = ObjectAnimator.ofFloat(cardAnim, "x",
                leftMargin, fieldImage.getLeft());
        final ObjectAnimator transAnimationY = ObjectAnimator.ofFloat(cardAnim, "y",
                topMargin, fieldImage.getTop());
        transAnimationX.setDuration(300);
        transAnimationY.setDuration(300);
        transAnimationX.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) {
                // The HEZ2 effect is added when the move starts, so piocheNum already holds the
                // new total when the landing decides who must draw.
                if (selectedCard.cardType == CardType.HEZ2) {
                    piocheNum = piocheNum + selectedCard.effect;
                } else if (selectedCard.cardType == CardType.TALEB) {

                } else if (selectedCard.cardType == CardType.REPOS) {

                }
                soundManager.playSound(SoundManager.PLAY);
            }

            // On landing: the restriction is lifted, the old top card goes to the discard pile
            // used for refilling the deck, the played card becomes the top card, and fieldColor
            // follows its colour.
            @Override public void onAnimationEnd(Animator animation) {
                userCardTypeToPlay = CardType.NORMAL;
                // play card in the field
                cardManager.fieldCards.add(cardManager.upperFieldCard);
                cardManager.upperFieldCard = selectedCard;
                userLayout.removeCard(selectedCard);
                fieldImage.setImageResource(cardManager.upperFieldCard.getFrontCardImage(ctx));
                setColorImage(cardManager.upperFieldCard.cardColor);
                gameScreen.removeView(cardAnim);

                // An empty hand wins the deal. The score and nbGames rise, the persistent win
                // count is updated, the table is cleared, and a rematch dialog offers replay or
                // quit, each applied 1 s after the tap.
                if (userLayout.userCards.size() == 0) {
                    scoreUser++;
                    updateScores();
                    soundManager.playSound(SoundManager.WIN);
                    // Called once per user win, alongside the in-activity scoreUser.
                    userScore.incrementScore();
                    endGame();
                    View view = LayoutInflater.from(HezActivity.this).inflate(R.layout
                            .rematch_layout, null);

                    final Dialog rematchDialog = new Dialog(HezActivity.this);
                    rematchDialog.setContentView(view);
                    rematchDialog.setCanceledOnTouchOutside(false);
                    rematchDialog.setCancelable(false);
                    rematchDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    TextView match_result = ButterKnife.findById(view, R.id.match_result);
                    match_result.setText(R.string.win);

                    final Button rematchBtn = ButterKnife.findById(view, R.id.userRematchBtn);
                    Button quitBtn = ButterKnife.findById(view, R.id.userQuitBtn);
                    final TextView userChoice = ButterKnife.findById(view, R.id.userChoice);
                    final TextView cpuChoice = ButterKnife.findById(view, R.id.oponentChoice);
                    cpuChoice.setText(R.string.replay);
                    cpuChoice.setVisibility(View.VISIBLE);
                    rematchBtn.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            userChoice.setText(R.string.replay);
                            userChoice.setVisibility(View.VISIBLE);
                            rematchBtn.setVisibility(View.GONE);
                            new Handler().postDelayed(new Runnable() {
                                @Override public void run() {
                                    rematchDialog.dismiss();
                                    startGame();
                                }
                            }, 1000);
                        }
                    });

                    quitBtn.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View view) {
                            userChoice.setText(R.string.dont_replay);
                            userChoice.setVisibility(View.VISIBLE);
                            rematchBtn.setVisibility(View.GONE);
                            view.setVisibility(View.INVISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                @Override public void run() {
                                    rematchDialog.dismiss();
                                    finish();
                                }
                            }, 1000);
                        }
                    });
                    // user
                    ImageView rematchUserPhoto = ButterKnife.findById(view, R.id
                            .user_rematch_photo);
                    TextView rematchUserName = ButterKnife.findById(view, R.id
                            .user_rematch_name);

                    // oponent
                    ImageView rematchOponentPhoto = ButterKnife.findById(view, R.id
                            .oponent_rematch_photo);
                    TextView rematchOponentName = ButterKnife.findById(view, R.id
                            .oponent_rematch_name);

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

                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    Window window = rematchDialog.getWindow();
                    lp.copyFrom(window.getAttributes());
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(lp);
                    rematchDialog.show();
                    // nbGames was just incremented, so the interstitial shows after the 2nd, 4th,
                    // 6th… finished deal, and only if an ad is loaded.
                    if (isAdLoaded && nbGames % 2 == 0) {
                        adInter.show();
                    }

                } else if (selectedCard.cardType != CardType.NORMAL) {
                    //asking the user to choose a color
                    if (selectedCard.cardType == CardType.TALEB) {
                        askUser(selectedCard);
                    } else {
                        // A CPU holding the same type must answer with that type. The turn passes
                        // to the CPU before cpuPlay, so its guard lets the move run.
                        if (cpuLayout.hasCardType(selectedCard)) {
                            moveTurn(false);
                            cpuPlay(selectedCard.cardType);
                        } else {
                            // The total is copied and reset before the CPU draws, so the count is
                            // fixed at this moment. Example: total 4 makes the CPU draw four cards
                            // while piocheNum already reads zero.
                            if (selectedCard.cardType == CardType.HEZ2) {
                                int p = piocheNum;
                                piocheNum = 0;
                                cpuDraw(p, null);
                            }
                            // The user keeps the turn and plays again; userTurn is still true.
                            // Taps are enabled at once, even while the CPU's penalty cards are
                            // still flying.
                            canPlay = true;
                        }
                    }
                } else {
                    // A normal card passes the turn to the CPU with no restriction.
                    moveTurn(false);
                    cpuPlay(selectedCard.cardType);
                }
            }

            @Override public void onAnimationCancel(Animator animation) {
            }

            @Override public void onAnimationRepeat(Animator animation) {
            }
        });

        cardAnim.setListener(new ViewAttachedListener() {
            @Override public void onViewAttachedToScreen() {
                cardLayout.setVisibility(View.INVISIBLE);
                transAnimationX.start();
                transAnimationY.start();
            }
        });
        gameScreen.addView(cardAnim);
    }

    /**
     * CPU counterpart of userPlayCard: it moves the card from the hidden hand to the field,
     * flipping it face up during the move, and then decides the user's response from the card's
     * type and the user's hand.
     */
    private void cpuPlayCard(final Card selectedCard) {
        final CardLayout cardLayout = cpuLayout.getViewByCard(selectedCard);
        // Subtracts the hand's horizontal scroll, as userPlayCard does, so the copy starts over
        // the card as displayed.
        int leftMargin = (((LinearLayout) cardLayout.getParent()).getLeft() + cpuLayout.getLeft() + cardLayout.getLeft()) - cpuLayout.getScrollX();
        int topMargin = ((LinearLayout) cardLayout.getParent()).getTop() + cpuLayout.getTop() + cardLayout.getTop();

        final CardLayout cardAnim = new CardLayout(this, (Card) cardLayout.getTag(), true);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.card_width),
                (int) getResources().getDimension(R.dimen.card_height));
        params.setMargins(leftMargin, topMargin, 0, 0);
        cardAnim.setLayoutParams(params);

        final ObjectAnimator transAnimationX = ObjectAnimator.ofFloat(cardAnim, "x",
                leftMargin, fieldImage.getLeft());
        final ObjectAnimator transAnimationY = ObjectAnimator.ofFloat(cardAnim, "y",
                topMargin, fieldImage.getTop());
        transAnimationX.setDuration(300);
        transAnimationY.setDuration(300);
        transAnimationX.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) {
                cardAnim.flip();
                // The HEZ2 total is updated before the landing logic runs. Its announcement sound
                // depends on the new total: for example, two earlier HEZ2 cards of effect 2 plus
                // this one give 6.
                if (selectedCard.cardType == CardType.HEZ2) {
                    piocheNum = piocheNum + selectedCard.effect;
                    playSound(piocheNum);
                } else if (selectedCard.cardType == CardType.TALEB) {
                    soundManager.playSound(SoundManager.TALEB);
                } else if (selectedCard.cardType == CardType.REPOS) {
                    soundManager.playSound(SoundManager.REPOS);
                }
                soundManager.playSound(SoundManager.PLAY);
            }

            // Same landing bookkeeping as for the user: the old top card is discarded, the new
            // card becomes the top card, and its colour becomes fieldColor.
            @Override public void onAnimationEnd(Animator animation) {
                // put card in field
                cardManager.fieldCards.add(cardManager.upperFieldCard);
                cardManager.upperFieldCard = selectedCard;
                cpuLayout.removeCard(selectedCard);
                fieldImage.setImageResource(cardManager.upperFieldCard.getFrontCardImage(ctx));
                setColorImage(cardManager.upperFieldCard.cardColor);
                gameScreen.removeView(cardAnim);

                // An empty CPU hand loses the deal for the user. The flow mirrors the user's win,
                // but the persistent win count is left unchanged.
                if (cpuLayout.userCards.size() == 0) {
                    scoreCpu++;
                    updateScores();
                    soundManager.playSound(SoundManager.LOSE);
                    endGame();

                    View view = LayoutInflater.from(HezActivity.this).inflate(R.layout
                            .rematch_layout, null);

                    final Dialog rematchDialog = new Dialog(HezActivity.this);
                    rematchDialog.setContentView(view);
                    rematchDialog.setCanceledOnTouchOutside(false);
                    rematchDialog.setCancelable(false);
                    rematchDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    TextView match_result = ButterKnife.findById(view, R.id.match_result);
                    match_result.setText(R.string.lose);

                    final Button rematchBtn = ButterKnife.findById(view, R.id.userRematchBtn);
                    Button quitBtn = ButterKnife.findById(view, R.id.userQuitBtn);
                    final TextView userChoice = ButterKnife.findById(view, R.id.userChoice);
                    final TextView cpuChoice = ButterKnife.findById(view, R.id.oponentChoice);
                    cpuChoice.setText(R.string.replay);
                    cpuChoice.setVisibility(View.VISIBLE);
                    rematchBtn.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            userChoice.setText(R.string.replay);
                            userChoice.setVisibility(View.VISIBLE);
                            rematchBtn.setVisibility(View.GONE);
                            new Handler().postDelayed(new Runnable() {
                                @Override public void run() {
                                    rematchDialog.dismiss();
                                    startGame();
                                }
                            }, 1000);
                        }
                    });

                    quitBtn.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View view) {
                            userChoice.setText(R.string.dont_replay);
                            userChoice.setVisibility(View.VISIBLE);
                            rematchBtn.setVisibility(View.GONE);
                            view.setVisibility(View.INVISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                @Override public void run() {
                                    rematchDialog.dismiss();
                                    finish();
                                }
                            }, 1000);
                        }
                    });
                    // user
                    ImageView rematchUserPhoto = ButterKnife.findById(view, R.id
                            .user_rematch_photo);
                    TextView rematchUserName = ButterKnife.findById(view, R.id
                            .user_rematch_name);

                    // oponent
                    ImageView rematchOponentPhoto = ButterKnife.findById(view, R.id
                            .oponent_rematch_photo);
                    TextView rematchOponentName = ButterKnife.findById(view, R.id
                            .oponent_rematch_name);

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

                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    Window window = rematchDialog.getWindow();
                    lp.copyFrom(window.getAttributes());
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(lp);
                    rematchDialog.show();
                    // Same even-count rule as on a win: ads follow the 2nd, 4th… finished deal,
                    // whoever won it.
                    if (isAdLoaded && nbGames % 2 == 0) {
                        adInter.show();
                    }
                } else if (selectedCard.cardType != CardType.NORMAL) {
                    if (userLayout.hasCardType(selectedCard)) {
                        if (selectedCard.cardType == CardType.TALEB) {
                            // For a TALEB the CPU picks the colour of the first card left in its
                            // hand. The hand is known not to be empty, since the empty case was
                            // handled above. That colour is announced and set, and the user then
                            // plays with no type restriction.
                            if (cpuLayout.userCards.get(0).cardColor == CardColor.COPAS) {
                                soundManager.playSound(SoundManager.COPAS);
                            } else if (cpuLayout.userCards.get(0).cardColor == CardColor.SYOUF) {
                                soundManager.playSound(SoundManager.SYOUF);
                            } else if (cpuLayout.userCards.get(0).cardColor == CardColor.DHEB) {
                                soundManager.playSound(SoundManager.DHEB);
                            } else {
                                soundManager.playSound(SoundManager.ZRAWET);
                            }
                            setColorImage(cpuLayout.userCards.get(0).cardColor);
                            canPlay = true;
                            moveTurn(true);
                        } else {
                            askUser(selectedCard);
                        }
                    } else {
                        // The user has no card of this type, so no counter is offered.
                        if (selectedCard.cardType == CardType.TALEB) {
                            if (cpuLayout.userCards.get(0).cardColor == CardColor.COPAS) {
                                soundManager.playSound(SoundManager.COPAS);
                            } else if (cpuLayout.userCards.get(0).cardColor == CardColor.SYOUF) {
                                soundManager.playSound(SoundManager.SYOUF);
                            } else if (cpuLayout.userCards.get(0).cardColor == CardColor.DHEB) {
                                soundManager.playSound(SoundManager.DHEB);
                            } else {
                                soundManager.playSound(SoundManager.ZRAWET);
                            }
                            setColorImage(cpuLayout.userCards.get(0).cardColor);
                            canPlay = true;
                            moveTurn(true);
                        } else if (selectedCard.cardType == CardType.HEZ2) {
                            // The user draws the whole running HEZ2 total, the total is reset, and
                            // the CPU moves again; userTurn is still false, so cpuPlay's guard
                            // passes.
                            userDraw(piocheNum, new DrawListener() {
                                @Override public void onDrawFinished() {
                                    piocheNum = 0;
                                    cpuPlay(CardType.NORMAL);
                                }
                            });
                        } else {
                            // For a REPOS or other special type the user cannot answer, the CPU
                            // simply plays again.
                            cpuPlay(CardType.NORMAL);
                        }
                    }
                } else {
                    // A normal CPU card hands the turn to the user with taps enabled.
                    canPlay = true;
                    moveTurn(true);
                }
            }

            @Override public void onAnimationCancel(Animator animation) {
            }

            @Override public void onAnimationRepeat(Animator animation) {
            }
        });

        // Same attach-then-animate order as userPlayCard, so the hand card is hidden only when its
        // flying copy is on screen.
        cardAnim.setListener(new ViewAttachedListener() {
            @Override public void onViewAttachedToScreen() {
                cardLayout.setVisibility(View.INVISIBLE);
                transAnimationX.start();
                transAnimationY.start();
            }
        });
        gameScreen.addView(cardAnim);
    }

    /**
     * super is not called, so Back never closes the game directly; it opens a confirmation dialog
     * instead.
     */
    @Override public void onBackPressed() {
        View view = LayoutInflater.from(this).inflate(R.layout.exit_layout, null);
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView exitTarget = ButterKnife.findById(view, R.id.exitText);
        exitTarget.setText(R.string.quit_game);

        Button cancel = ButterKnife.findById(view, R.id.cancel);
        Button confirm = ButterKnife.findById(view, R.id.confirm);
        // The button roles are relabelled: the view with id cancel now leaves and finishes the
        // activity, and the view with id confirm keeps playing by only dismissing the dialog.
        cancel.setText(R.string.leave);
        confirm.setText(R.string.keep_playing);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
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
     * Called once per finished deal, before the ad check reads nbGames.
     */
    private void updateScores() {
        score.setText(scoreUser + " - " + scoreCpu);
        nbGames++;
        Log.d("HezDebug", "nb games : " + nbGames);
    }

    /**
     * Picks the announcement for a running HEZ2 total: 2, 4 and 6 each have their own sound, and
     * any other total shares the fourth one.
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

    /**
     * Only switches the turn indicator and the userTurn flag. canPlay is never touched here, so
     * callers that hand the turn to the user set it themselves.
     */
    private void moveTurn(boolean turn) {
        userTurn = turn;
        if (userTurn) {
            backUserPhoto.setBackgroundResource(R.drawable.back_photo_selected);
            backOponentPhoto.setBackgroundResource(R.drawable.back_photo_unselected);
            // The banner fades in over 400 ms, holds, and fades out over 400 ms after an 800 ms
            // delay, so it is fully visible from 400 ms to 800 ms and is removed at 1200 ms.
            final TextView yourTurn = new TextView(this);
            yourTurn.setText(R.string.your_turn);
            yourTurn.setTextColor(Color.WHITE);
            yourTurn.setTextSize(44);
            yourTurn.setShadowLayer(5, 2, 2, Color.BLACK);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                    .WRAP_CONTENT, ViewGroup
                    .LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            yourTurn.setLayoutParams(params);
            gameScreen.addView(yourTurn);
            final ObjectAnimator fadeIn = ObjectAnimator.ofFloat(yourTurn, "alpha", 0, 1);
            final ObjectAnimator fadeOut = ObjectAnimator.ofFloat(yourTurn, "alpha", 1, 0);
            fadeIn.setDuration(400);
            fadeOut.setDuration(400);
            fadeOut.setStartDelay(800);
            fadeOut.addListener(new Animator.AnimatorListener() {
                @Override public void onAnimationStart(Animator animation) {
                }

                @Override public void onAnimationEnd(Animator animation) {
                    gameScreen.removeView(yourTurn);
                }

                @Override public void onAnimationCancel(Animator animation) {
                }

                @Override public void onAnimationRepeat(Animator animation) {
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
     * Ends a sign-in resolution started in onConnectionFailed. The resolving flag is cleared
     * whatever the outcome; a success reconnects and any other result shows the sign-in error.
     */
    @Override public void onActivityResult(int request, int response, Intent data) {
        super.onActivityResult(request, response, data);
        if (request == RC_SIGN_IN) {
            mResolvingConnectionFailure = false;
            if (response == Activity.RESULT_OK) {
                Constants.mGoogleApiClient.connect();
            } else {
                BaseGameUtils.showActivityResultError(this, request, response, R.string.signin_other_error);
            }
        }
    }

    /**
     * True only when an active network exists and reports itself connected; onResume uses it to
     * skip pointless reconnects.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Request code that ties the sign-in result in onActivityResult to the resolution started in
     * onConnectionFailed.
     */
    private static final int RC_SIGN_IN = 9001;

    // Are we currently resolving a connection failure?
    private boolean mResolvingConnectionFailure = false;
    // Automatically start the sign-in flow when a connection fails
    private boolean mAutoStartSignInFlow = true;
}

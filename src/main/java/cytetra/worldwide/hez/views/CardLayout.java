/*
 * Shows one card as two stacked ImageViews, a face and a back, and flips between them with
 * animators. The view added second sits on top and is the one seen at rest. The other starts
 * turned -180 degrees on Y and fully transparent, so it shows only once an in-animator brings it
 * round. The hide flag decides which image goes on which view, so a hidden card flips to its face
 * and an open one flips to its back. The Card is stored as the view tag, which FieldCardLayout
 * uses to find views.
 */
package cytetra.worldwide.hez.views;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cytetra.worldwide.carta.R;
import cytetra.worldwide.hez.beans.Card;
import cytetra.worldwide.hez.listeners.ViewAttachedListener;

public class CardLayout extends RelativeLayout {
    private ImageView front, back;

    private boolean fliped = false;

    private ViewAttachedListener listener;
    private boolean hide;
    private Context context;

    public CardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;


        // Views inflated from XML carry no card yet and count as hidden, so a later setCard puts
        // the face on the back view.
        hide = true;

        front = new ImageView(context);
        front.setAdjustViewBounds(true);
        back = new ImageView(context);
        back.setAdjustViewBounds(true);

        back.setAlpha(0.0f);

        LayoutParams params = new LayoutParams((int) getResources().getDimension(R.dimen.card_width),
                (int) getResources().getDimension(R.dimen.card_height));

        params.addRule(CENTER_IN_PARENT, TRUE);

        front.setLayoutParams(params);
        back.setLayoutParams(params);

        back.setRotationY(-180.0f);

        // Order matters: front is added last so it draws above back.
        addView(back);
        addView(front);

    }

    public CardLayout(Context context, Card card, boolean hideCard) {
        super(context);

        this.context = context;


        hide = hideCard;
        front = new ImageView(context);
        front.setAdjustViewBounds(true);
        back = new ImageView(context);
        back.setAdjustViewBounds(true);
        // When hidden, the top view shows the card back and the face waits on the rotated view.
        if (hideCard) {
            back.setImageResource(card.getFrontCardImage(context));
            front.setImageResource(card.backCardImage);
        } else {
            front.setImageResource(card.getFrontCardImage(context));
            back.setImageResource(card.backCardImage);
        }

        back.setAlpha(0.0f);

        LayoutParams params = new LayoutParams((int) getResources().getDimension(R.dimen.card_width),
                (int) getResources().getDimension(R.dimen.card_height));

        params.addRule(CENTER_IN_PARENT, TRUE);

        front.setLayoutParams(params);
        back.setLayoutParams(params);

        back.setRotationY(-180.0f);

        addView(back);
        addView(front);

        // FieldCardLayout matches children to cards through this tag by reference.
        setTag(card);

    }

    /**
     * Each call toggles fliped and turns the card one way: on the first call front goes out and
     * back comes in, and on the next call the reverse.
     */
    public void flip() {

        if (!fliped) {
            fliped = true;

            Animator animOut = AnimatorInflater.loadAnimator(context,
                    R.animator.flip_card_out);
            Animator animIn = AnimatorInflater.loadAnimator(context,
                    R.animator.flip_card_in);

            animOut.setTarget(front);
            animIn.setTarget(back);
            animOut.start();
            animIn.start();

        } else {
            fliped = false;

            // Sets back flat and front to -180 before the reverse pair runs, mirroring the start
            // state of the first flip.
            back.setRotationY(0);
            front.setRotationY(-180);

            Animator animOut = AnimatorInflater.loadAnimator(context,
                    R.animator.flip_card_out);
            Animator animIn = AnimatorInflater.loadAnimator(context,
                    R.animator.flip_card_in);

            animOut.setTarget(back);
            animIn.setTarget(front);

            animOut.start();
            animIn.start();

        }
    }

    /**
     * The same toggle as flip, but with the flip_card_out2 and flip_card_in2 animators.
     */
    public void flipSlow() {

        if (!fliped) {
            fliped = true;

            Animator animOut = AnimatorInflater.loadAnimator(context,
                    R.animator.flip_card_out2);
            Animator animIn = AnimatorInflater.loadAnimator(context,
                    R.animator.flip_card_in2);

            animOut.setTarget(front);
            animIn.setTarget(back);
            animOut.start();
            animIn.start();

        } else {
            fliped = false;

            back.setRotationY(0);
            front.setRotationY(-180);

            Animator animOut = AnimatorInflater.loadAnimator(context,
                    R.animator.flip_card_out2);
            Animator animIn = AnimatorInflater.loadAnimator(context,
                    R.animator.flip_card_in2);

            animOut.setTarget(back);
            animIn.setTarget(front);

            animOut.start();
            animIn.start();

        }
    }

    // notified once, on the next layout pass
    public void setListener(ViewAttachedListener l) {
        listener = l;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Cleared after the call, so only the first layout after setListener notifies. Later
        // layouts, and a null listener, do nothing.
        if (listener != null) {
            listener.onViewAttachedToScreen();
            listener = null;
        }

    }

    /**
     * Replaces both images using the hide flag set at construction. The fliped state and the
     * rotations are left as they are.
     */
    public void setCard(Card card) {
        if (hide) {
            back.setImageResource(card.getFrontCardImage(context));
            front.setImageResource(card.backCardImage);
        } else {
            front.setImageResource(card.getFrontCardImage(context));
            back.setImageResource(card.backCardImage);
        }
    }
}

/*
 * Builds a radial menu: a round root button that, when tapped, fans a set of plain buttons out
 * along an arc around itself and tucks them back on the next tap. Buttons are collected with
 * addMenuButton. build then places each one, invisible, at its final spot and adds the root last.
 * The show and hide animations move each button between the root's position and its laid-out spot,
 * and the hidden flag records which way the next tap goes.
 */
package cytetra.worldwide.hez.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import cytetra.worldwide.carta.R;

import java.util.ArrayList;

public class MenuLayout extends RelativeLayout{


    // add all buttons
    private ArrayList<Button> menuButtons;

    private FloatingActionButton floatingButton;
    private boolean hidden = true;
    private Context context;

    public MenuLayout(Context context) {
        super(context);
        this.context = context;
    }

    public MenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void addMenuButton(Button button){
        if(menuButtons == null)
            menuButtons = new ArrayList<>();

        menuButtons.add(button);
    }

    /**
     * Call once, after all addMenuButton calls. The layout params it sets replace any given in
     * XML.
     */
    public void build(){
        float rayon = context.getResources().getDimension(R.dimen.rayon);
        float menuButtonSize = context.getResources().getDimension(R.dimen.menu_size);
        float halfMenuButtonSize=  menuButtonSize/2;
        float menuRootSize = context.getResources().getDimension(R.dimen.menu_root_size);
        float halfRootSize = menuRootSize/2;
        float centerMargin = (menuRootSize - menuButtonSize)/2;
        float menuSize =  rayon + halfRootSize + halfMenuButtonSize;

        double alphaMax = Math.PI;
        double deltaAlpha = alphaMax/8;

        // lay the buttons out on an arc around the root button
        for(int i = 0; i< menuButtons.size(); i++){
            Button menuButton = menuButtons.get(i);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(((int) menuButtonSize),
                    ((int)menuButtonSize));


            // Puts button i's center at distance rayon from the root's center, at angle i*PI/8
            // measured from the left and going up. With rayon 100, button 40 and root 56, menuSize
            // is 148 and the root margin is 100-8 = 92, so the root center is 120,120. Then i=0
            // gives margins 0,100 (center 20,120, left of the root) and i=4 gives 100,0 (center
            // 120,20, above it). The ninth button reaches the right side, and a tenth would wrap
            // below the root.
            double x = menuSize - ((halfRootSize+halfMenuButtonSize)+rayon*Math.cos(i*deltaAlpha));
            double y = menuSize - ((halfRootSize+halfMenuButtonSize)+rayon*Math.sin(i*deltaAlpha));
            params.setMargins(((int)x),((int)y),0,0);
            menuButton.setLayoutParams(params);
            // Laid out at its final spot but hidden. animateMenuButtons reads this spot back
            // through getLeft and getTop.
            menuButton.setVisibility(INVISIBLE);
            addView(menuButton);
        }


        floatingButton = new FloatingActionButton(context);
        floatingButton.setImageResource(R.drawable.ic_menu_overflow);

        floatingButton.setAdjustViewBounds(true);
        floatingButton.setSize(FloatingActionButton.SIZE_NORMAL);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(((int) menuRootSize),
                ((int)menuRootSize));
        params.setMargins((int)(rayon-centerMargin),(int)(rayon-centerMargin),0,0);
        floatingButton.setLayoutParams(params);
        // Added after the buttons so it draws above them.
        addView(floatingButton);


        floatingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                animateMenuButtons();
            }
        });


        // finally place the menu at the bottom right
        RelativeLayout.LayoutParams menuParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        menuParams.addRule(ALIGN_PARENT_BOTTOM);
        menuParams.addRule(ALIGN_PARENT_RIGHT);
        menuParams.setMargins(0, 0 , 0, 0);
        this.setLayoutParams(menuParams);

    }

    private void animateMenuButtons(){

        // hidden flips at the tap, not when the animations end. Disabling the root stops a second
        // tap mid-animation.
        if(hidden){
            hidden = false;

            floatingButton.setEnabled(false);

            for(int i = 0; i< menuButtons.size(); i++){
                final Button menuButton = menuButtons.get(i);
                // Each button slides from the root's x,y to its laid-out left,top over 300 ms.
                ObjectAnimator anim1 = ObjectAnimator.ofFloat(menuButton, "x", floatingButton.getX(),menuButton.getLeft());
                ObjectAnimator anim2 = ObjectAnimator.ofFloat(menuButton, "y", floatingButton.getY(),menuButton.getTop());

                anim1.setDuration(300);
                anim2.setDuration(300);
                anim1.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        // Keeps the root drawn above the buttons passing under it.
                        floatingButton.bringToFront();

                        menuButton.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Every button's end callback enables the root again. Since all buttons
                        // share one duration, this happens as they arrive.
                        floatingButton.setEnabled(true);

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                anim1.start();
                anim2.start();
            }
        }
        else{


            MenuLayout.this.setBackgroundColor(Color.TRANSPARENT);
            hidden = true;
            floatingButton.setEnabled(false);
            for(int i = 0; i< menuButtons.size(); i++){
                final Button menuButton = menuButtons.get(i);
                // The reverse path runs from wherever the button is now to the root's laid-out
                // left,top, faster at 200 ms.
                ObjectAnimator anim1 = ObjectAnimator.ofFloat(menuButton, "x", menuButton.getX(), floatingButton.getLeft());
                ObjectAnimator anim2 = ObjectAnimator.ofFloat(menuButton, "y", menuButton.getY(), floatingButton.getTop());

                anim1.setDuration(200);
                anim2.setDuration(200);
                anim1.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        floatingButton.bringToFront();
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // The button is hidden only at the end, so it stays visible while it
                        // slides in.
                        menuButton.setVisibility(INVISIBLE);
                        floatingButton.setEnabled(true);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                anim1.start();anim2.start();
            }
        }

    }

}

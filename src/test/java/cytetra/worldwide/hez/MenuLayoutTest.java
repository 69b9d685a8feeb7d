/*
 * Checks MenuLayout's fan-out menu inside a plain activity: three buttons are added, build() lays
 * them out, and the round button is the fourth child, after the added ones. Clicking the round
 * button shows the buttons at their laid-out positions, and clicking it again hides them and
 * brings them back over the round button.
 */
package cytetra.worldwide.hez;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import cytetra.worldwide.hez.views.MenuLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuLayoutTest {

    @Test
    public void roundButtonFansTheButtonsOutAndFoldsThemBack() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout screen = new RelativeLayout(activity);
        activity.setContentView(screen);
        MenuLayout menu = new MenuLayout(activity);
        Button first = new Button(activity);
        Button last = new Button(activity);
        menu.addMenuButton(first);
        menu.addMenuButton(new Button(activity));
        menu.addMenuButton(last);
        menu.build();
        screen.addView(menu);
        Driver.idle(100);

        // With rayon at 100 px, the third button's left is (int)(100 × (1 − cos π/4)) = (int)29.29
        // = 29.
        View round = menu.getChildAt(3);
        float rayon = activity.getResources().getDimension(cytetra.worldwide.carta.R.dimen.rayon);
        assertEquals(View.INVISIBLE, first.getVisibility());
        // the first button sits left of the round one, the third a quarter of the arc higher
        assertEquals(0, first.getLeft());
        assertEquals((int) rayon, first.getTop());
        assertEquals((int) (rayon * (1 - Math.cos(Math.PI / 4))), last.getLeft());

        round.performClick();
        // After the opening animation, the last button is visible, and its x and y equal its
        // layout left and top.
        Driver.idle(400);
        assertEquals(View.VISIBLE, last.getVisibility());
        assertEquals(last.getLeft(), last.getX(), 0.5f);
        assertEquals(last.getTop(), last.getY(), 0.5f);

        round.performClick();
        // After the second click the last button is hidden again, and its x matches the round
        // button's left.
        Driver.idle(400);
        assertEquals(View.INVISIBLE, last.getVisibility());
        assertEquals(round.getLeft(), last.getX(), 0.5f);
    }
}

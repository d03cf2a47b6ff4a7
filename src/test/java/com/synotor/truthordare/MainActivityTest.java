/*
 * Drives the players screen in Robolectric. launch() starts whatever activity the manifest marks
 * as launcher and casts it to MainActivity, and rows() and setName() reach the player rows inside
 * R.id.linear. Game reuses these three helpers to get past this screen. The tests check the two
 * starting rows, the ten-row cap and which rows can be deleted, and that the rules fragment in
 * R.id.cont is removed by add, even after a recreation. They also check that Play either refuses
 * an empty name with a toast or starts regime with each player packed as name, bar and sex letter.
 */
package com.synotor.truthordare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Arrays;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the activity that the manifest names as the launcher, as the phone's launcher does. */
    static MainActivity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class is loaded by the name in the launch intent, so the test follows the manifest;
        // the cast to MainActivity in the next line throws ClassCastException if the manifest
        // names another launcher.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, resume and visible, so the rows already exist when callers
        // look them up.
        return (MainActivity) Robolectric.buildActivity(launcher, intent).setup().get();
    }

    static LinearLayout rows(Activity activity) {
        return activity.findViewById(R.id.linear);
    }

    static void setName(View row, String name) {
        ((EditText) row.findViewById(R.id.Name)).setText(name);
    }

    /**
     * The launcher starts with exactly two rows: the first preset to the R.string.man name with
     * sex M, the second to R.string.wooman with F.
     */
    @Test
    public void launchShowsTwoPlayers() throws Exception {
        MainActivity activity = launch();
        LinearLayout rows = rows(activity);
        assertEquals(2, rows.getChildCount());
        assertEquals(activity.getString(R.string.man), ((EditText) rows.getChildAt(0).findViewById(R.id.Name)).getText().toString());
        assertEquals(R.id.M, ((RadioGroup) rows.getChildAt(0).findViewById(R.id.pol)).getCheckedRadioButtonId());
        assertEquals(activity.getString(R.string.wooman), ((EditText) rows.getChildAt(1).findViewById(R.id.Name)).getText().toString());
        assertEquals(R.id.F, ((RadioGroup) rows.getChildAt(1).findViewById(R.id.pol)).getCheckedRadioButtonId());
    }

    /**
     * Twelve taps on add leave ten rows, so the list is capped at ten and extra taps are ignored.
     */
    @Test
    public void rowsAreAddedUpToTenAndAddedOnesDeleted() throws Exception {
        MainActivity activity = launch();
        LinearLayout rows = rows(activity);
        for (int i = 0; i < 12; i++) activity.findViewById(R.id.button).performClick();
        assertEquals(10, rows.getChildCount());
        // Deleting the first starting row leaves the count at ten, while deleting row index 4, one
        // added by a tap, removes that very view; after that, add works again because the count is
        // below the cap.
        rows.getChildAt(0).findViewById(R.id.button2).performClick();
        assertEquals(10, rows.getChildCount());
        View added = rows.getChildAt(4);
        added.findViewById(R.id.button2).performClick();
        assertEquals(9, rows.getChildCount());
        assertTrue(rows.indexOfChild(added) < 0);
        activity.findViewById(R.id.button).performClick();
        assertEquals(10, rows.getChildCount());
    }

    /**
     * The main looper is idled so the fragment transaction commits before the lookup. The
     * fragment's root view is itself the TextView holding the rules text, and tapping add removes
     * the fragment.
     */
    @Test
    public void infoShowsRulesUntilAddIsTapped() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.info).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertNotNull(activity.getFragmentManager().findFragmentById(R.id.cont));
        assertEquals(activity.getString(R.string.rules), ((TextView) activity.getFragmentManager().findFragmentById(R.id.cont).getView()).getText().toString());
        activity.findViewById(R.id.button).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentById(R.id.cont));
    }

    @Test
    public void infoOpenedTwiceIsClosedByAddAfterRotation() throws Exception {
        // The activity is built directly rather than through launch() because recreate() needs the
        // controller.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        for (int tap = 0; tap < 2; tap++) {
            controller.get().findViewById(R.id.info).performClick();
            shadowOf(controller.get().getMainLooper()).idle();
        }
        // After two taps on info and a recreation, a fragment is still found in R.id.cont, and one
        // tap on add then leaves none there.
        MainActivity activity = controller.recreate().get();
        assertNotNull(activity.getFragmentManager().findFragmentById(R.id.cont));
        activity.findViewById(R.id.button).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentById(R.id.cont));
    }

    /**
     * One empty name is enough to block Play: the toast_without_name toast is shown and no
     * activity starts.
     */
    @Test
    public void playWithAnEmptyNameOpensNothing() throws Exception {
        MainActivity activity = launch();
        setName(rows(activity).getChildAt(1), "");
        activity.findViewById(R.id.play).performClick();
        assertEquals(activity.getString(R.string.toast_without_name), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * The third row comes from a tap on add, and its name and sex F are set by hand. The "array"
     * extra lists the players in row order, each as name, a bar and M or F, which is the same form
     * Game.openModes takes.
     */
    @Test
    public void playOpensModesWithThePlayers() throws Exception {
        MainActivity activity = launch();
        setName(rows(activity).getChildAt(0), "Петя");
        setName(rows(activity).getChildAt(1), "Аня");
        activity.findViewById(R.id.button).performClick();
        View third = rows(activity).getChildAt(2);
        setName(third, "Оля");
        ((RadioButton) third.findViewById(R.id.F)).setChecked(true);
        activity.findViewById(R.id.play).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(regime.class.getName(), started.getComponent().getClassName());
        assertEquals(Arrays.asList("Петя|M", "Аня|F", "Оля|F"), Arrays.asList(started.getStringArrayExtra("array")));
    }
}

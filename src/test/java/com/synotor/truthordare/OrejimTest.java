/*
 * Checks the game screen orejim outside the turns: the free or paid header, the buy dialog, the
 * timed dialogs and the rating dialog bld. Purchase state comes from Game.paid writing the Billing
 * preferences before the game opens. With the app package instrumented, ShadowSystemClock and the
 * looper idling in inSession and wait move the game's timers. image() reads which drawable
 * resource an ImageView was created from; SurvivalTest reuses it to read hearts.
 */
package com.synotor.truthordare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

// The app's package is instrumented so that the nag timer reads Robolectric's clock.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.synotor.truthordare")
public class OrejimTest {

    static int image(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    static String text(orejim game, int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    /** Opens mode 1 in the given session; the first screen's tasks wait 5 ms, as on a phone. */
    static orejim inSession(int session) throws Exception {
        // The test relies on each launch of MainActivity adding one to the session count the game
        // reads. Session 2 therefore means one launch here plus the one inside Game.openModes.
        for (int i = 1; i < session; i++) MainActivityTest.launch();
        regime modes = Game.openModes("Петя|M", "Аня|F");
        modes.findViewById(R.id.rej1).performClick();
        Intent started = shadowOf(modes).getNextStartedActivity();
        // Only create() runs first; the 5 ms on the clock then pass between create and the rest of
        // the lifecycle, as the doc comment asks.
        ActivityController<orejim> controller = Robolectric.buildActivity(orejim.class, started).create();
        ShadowSystemClock.advanceBy(Duration.ofMillis(5));
        return controller.start().resume().visible().get();
    }

    /**
     * Runs the main looper tasks that fall due within the given seconds, moving the clock forward
     * by that much.
     */
    static void wait(int seconds) {
        ShadowLooper.idleMainLooper(seconds, java.util.concurrent.TimeUnit.SECONDS);
    }

    /**
     * Mode 2 without a purchase shows rej2images and the free_version header. fullversion opens
     * the buy dialog with icon11, cancel hides it, and back finishes the game. The height check
     * proves the nav screen was laid out.
     */
    @Test
    public void unpaidGameOffersTheFullVersionAndLeavesOnBack() throws Exception {
        orejim game = Game.play(R.id.rej2, false, "Петя|M", "Аня|F");
        assertTrue(Game.screen(game).requireView().getHeight() > 0);
        assertEquals(R.drawable.rej2images, image(game.findViewById(R.id.imagerej)));
        assertEquals(game.getString(R.string.free_version), text(game, R.id.textView13));
        game.findViewById(R.id.fullversion).performClick();
        Dialog buy = ShadowDialog.getLatestDialog();
        assertTrue(buy.isShowing());
        assertEquals(R.drawable.icon11, image(buy.findViewById(R.id.imageView)));
        buy.findViewById(R.id.cancel).performClick();
        assertFalse(buy.isShowing());
        game.findViewById(R.id.back).performClick();
        assertTrue(game.isFinishing());
    }

    /**
     * With the Billing flag set, mode 5 opens, the header and button read buy14 and buy15, and a
     * buy13 toast appears. Tapping fullversion then opens no dialog.
     */
    @Test
    public void paidGameShowsTheFullVersion() throws Exception {
        Game.paid();
        orejim game = Game.play(R.id.rej5, false, "Петя|M", "Аня|F");
        assertEquals(R.drawable.rej5images, image(game.findViewById(R.id.imagerej)));
        assertEquals(game.getString(R.string.buy14), text(game, R.id.textView13));
        assertEquals(game.getString(R.string.buy15), text(game, R.id.fullversion));
        assertEquals(game.getString(R.string.buy13), ShadowToast.getTextOfLatestToast());
        game.findViewById(R.id.fullversion).performClick();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * In session 1 nothing shows at 599 s, and by 601 s the buy dialog is up, so the offer falls
     * at ten minutes. After cancel, another 600 s adds no second dialog.
     */
    @Test
    public void oddSessionOffersTheFullVersionOnceAfterTenMinutes() throws Exception {
        inSession(1);
        wait(599);
        assertNull(ShadowDialog.getLatestDialog());
        wait(2);
        Dialog buy = ShadowDialog.getLatestDialog();
        assertTrue(buy.isShowing());
        buy.findViewById(R.id.cancel).performClick();
        wait(600);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Session 2 also shows the buy dialog at ten minutes. 300 s after cancel, still only that
     * dialog has been shown; 100 s later rateflag is 1 and bld is showing as the second dialog.
     */
    @Test
    public void evenSessionOffersTheFullVersionThenAsksForARating() throws Exception {
        orejim game = inSession(2);
        wait(601);
        Dialog buy = ShadowDialog.getLatestDialog();
        assertTrue(buy.isShowing());
        buy.findViewById(R.id.cancel).performClick();
        wait(300);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        wait(100);
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(game).getInt("rateflag", 0));
        assertTrue(game.bld.isShowing());
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Stars fill up to the tapped one: star3 shows stars2 while star4 stays empty. Three stars
     * only give a thank-you toast and start nothing. Five stars start an ACTION_VIEW intent to the
     * app's store page, and the dialog is gone within a second.
     */
    @Test
    public void lowRatingsThankAndHighRatingsOpenTheStore() throws Exception {
        orejim game = Game.play(R.id.rej1, false, "Петя|M", "Аня|F");
        game.bld.show();
        game.bld.findViewById(R.id.star3).performClick();
        assertEquals(R.drawable.stars2, image(game.bld.findViewById(R.id.star3)));
        assertEquals(R.drawable.stars, image(game.bld.findViewById(R.id.star4)));
        assertEquals("Спасибо за вашу оценку!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());
        game.bld.findViewById(R.id.star5).performClick();
        assertEquals(R.drawable.stars2, image(game.bld.findViewById(R.id.star5)));
        Intent store = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.synotor.truthordare", store.getDataString());
        wait(1);
        assertFalse(game.bld.isShowing());
    }
}

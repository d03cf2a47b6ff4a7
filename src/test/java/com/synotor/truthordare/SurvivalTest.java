/*
 * Tests survival mode, where each player holds three hearts. rows() turns the list in R.id.linear2
 * on the stat or win screen into text, so whole tables compare as strings; stat() opens the stats
 * and goes back with obnovit. truth and notDone play one turn each, and thirdOfThreeGoesOut
 * scripts three rounds in which only the third player refuses. The tests show that a refusal
 * breaks one heart, that a player with no hearts left is out and skipped, and that the last one
 * left wins.
 */
package com.synotor.truthordare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SurvivalTest {

    /** Each row of the stat or win screen as "Name:" and its hearts, h for a heart and b for a broken one. */
    static String rows(orejim game) {
        LinearLayout list = Game.screen(game).requireView().findViewById(R.id.linear2);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView place = row.findViewById(R.id.mesto);
            // Only win-screen rows have a mesto place view; stat rows have none and start with the
            // name.
            if (place != null) rows.append(place.getText());
            rows.append(((TextView) row.findViewById(R.id.Name)).getText()).append(':');
            for (int live : new int[]{R.id.live1, R.id.live2, R.id.live3}) {
                int image = OrejimTest.image(row.findViewById(live));
                // '?' stands for any other drawable, so a wrong image makes the string comparison
                // fail.
                rows.append(image == R.drawable.heart ? 'h' : image == R.drawable.brokenheart ? 'b' : '?');
            }
            rows.append(' ');
        }
        // trim drops the space left after the last row.
        return rows.toString().trim();
    }

    static String stat(orejim game) {
        Game.tap(game, R.id.stat);
        String rows = rows(game);
        // obnovit on the stat screen goes back to the turn screen, so the next turn can be tapped.
        Game.tap(game, R.id.obnovit);
        return rows;
    }

    static void truth(orejim game) {
        Game.tap(game, R.id.pravda);
        Game.tap(game, R.id.done);
    }

    static void notDone(orejim game) {
        Game.tap(game, R.id.deistvie);
        Game.tap(game, R.id.notdone);
    }

    /** The first two players take truths and the third refuses a dare, three rounds over. */
    static void thirdOfThreeGoesOut(orejim game) {
        for (int round = 0; round < 3; round++) {
            truth(game);
            truth(game);
            notDone(game);
        }
    }

    /**
     * On a dare screen obnovit is refused with toast_cant_update, and done costs nothing. The
     * second player's refusal then breaks the last of her three hearts (hhb), and the turn passes
     * to the third.
     */
    @Test
    public void notDoneTakesALifeAndDoneNone() throws Exception {
        orejim game = Game.play(R.id.rej1, true, "Петя|M", "Аня|F", "Вася|M");
        Game.tap(game, R.id.deistvie);
        assertTrue(Game.screen(game) instanceof deistvie);
        Game.tap(game, R.id.obnovit);
        assertEquals(game.getString(R.string.toast_cant_update), ShadowToast.getTextOfLatestToast());
        Game.tap(game, R.id.done);
        notDone(game);
        assertEquals("Аня" + game.getString(R.string.toast_pd4), ShadowToast.getTextOfLatestToast());
        assertEquals("Петя:hhh Аня:hhb Вася:hhh", stat(game));
        assertEquals("Вася", TurnsTest.turn(game));
    }

    /**
     * Without survival, the stat button only shows the toast_pd2 toast and stays on PD.
     */
    @Test
    public void statisticsAreForSurvivalOnly() throws Exception {
        orejim game = Game.play(R.id.rej1, false, "Петя|M", "Аня|F");
        Game.tap(game, R.id.stat);
        assertEquals(game.getString(R.string.toast_pd2), ShadowToast.getTextOfLatestToast());
        assertTrue(Game.screen(game) instanceof PD);
    }

    /**
     * After three refusals the third player is out and the turn wraps to the first, so stats list
     * two rows. Three refusals by the second end the game, and win ranks the winner first, then
     * the players in reverse order of going out.
     */
    @Test
    public void theLastListedPlayerGoesOutAndTheLastOneLeftWins() throws Exception {
        orejim game = Game.play(R.id.rej1, true, "Петя|M", "Аня|F", "Вася|M");
        thirdOfThreeGoesOut(game);
        assertEquals(game.getString(R.string.toast_pd5) + "Вася" + game.getString(R.string.toast_pd6), ShadowToast.getTextOfLatestToast());
        assertEquals("Петя", TurnsTest.turn(game));
        assertEquals("Петя:hhh Аня:hhh", stat(game));
        truth(game);
        notDone(game);
        truth(game);
        notDone(game);
        assertEquals("Петя:hhh Аня:hbb", stat(game));
        truth(game);
        notDone(game);
        assertEquals(game.getString(R.string.toast_pd7) + "Петя" + game.getString(R.string.toast_pd8), ShadowToast.getTextOfLatestToast());
        assertTrue(Game.screen(game) instanceof win);
        String place = game.getString(R.string.place);
        assertEquals("1" + place + "Петя:hhh 2" + place + "Аня:bbb 3" + place + "Вася:bbb", rows(game));
        Game.tap(game, R.id.close);
        assertTrue(game.isFinishing());
    }

    @Test
    public void aPlayerWhoIsOutIsNotNamedInDares() throws Exception {
        // The sixteen dares after the third player goes out never contain her name, so names are
        // drawn only from players still in.
        orejim game = Game.play(R.id.rej1, true, "Петя|M", "Вася|M", "Аня|F");
        thirdOfThreeGoesOut(game);
        for (String[] dare : TurnsTest.dares(game, 16)) assertFalse(dare[1], dare[1].contains("Аня"));
    }
}

/*
 * Tests turn order and the texts that truths and dares show, against the string arrays in
 * resources. shown() builds every text an entry can give once its % or # mark is filled with a
 * name. turn() reads whose turn it is from the prompt before choose_pls. choose() and dares() tap
 * through turns and keep each chooser with the text shown after "Name, ". Tests cover turn order,
 * the mode and sex of questions, the sixteen-long window without repeats, the switch9 limit, names
 * in dares, the alcohol mix and the random button.
 */
package com.synotor.truthordare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TurnsTest {

    static List<String> array(int id) {
        return Arrays.asList(RuntimeEnvironment.getApplication().getResources().getStringArray(id));
    }

    /** Every text an entry can show: itself, or with its mark read as each of the names. */
    static Set<String> shown(List<String> entries, String... names) {
        Set<String> texts = new HashSet<>();
        for (String entry : entries) {
            // An unmarked entry is kept as it is, and a marked one only in filled form, with both
            // marks taking the same name. With no names given, the set therefore holds just the
            // unmarked entries.
            if (!entry.contains("%") && !entry.contains("#")) texts.add(entry);
            for (String name : names) texts.add(entry.replace("%", name).replace("#", name));
        }
        return texts;
    }

    static String turn(orejim game) {
        String text = Game.text(game, R.id.textView2);
        String choose = game.getString(R.string.choose_pls);
        // The prompt must end with choose_pls, and everything before it is taken as the name. For
        // example, a 4-letter name followed by the prompt gives back those 4 letters.
        assertTrue(text.endsWith(choose));
        return text.substring(0, text.length() - choose.length());
    }

    /** Taps a button on the turn screen and returns the chooser and what the opened screen shows after "Name, ". */
    static String[] choose(orejim game, int button) {
        String name = turn(game);
        Game.tap(game, button);
        String text = Game.text(game, R.id.textView);
        // The opened screen must start with the chooser's name, a comma and a space; those two
        // extra characters are cut off. With a 4-letter name, the returned text starts at index 6.
        assertTrue(text, text.startsWith(name + ", "));
        return new String[]{name, text.substring(name.length() + 2)};
    }

    static List<String[]> dares(orejim game, int count) {
        List<String[]> dares = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            dares.add(choose(game, R.id.deistvie));
            Game.tap(game, R.id.done);
        }
        return dares;
    }

    /**
     * With three players, turns go first, second, third and back to first, whether each picks
     * truth, dare or random.
     */
    @Test
    public void turnsGoRoundAllPlayers() throws Exception {
        orejim game = Game.play(R.id.rej1, false, "Петя|M", "Аня|F", "Вася|M");
        assertTrue(Game.screen(game) instanceof PD);
        assertEquals("Петя", turn(game));
        Game.tap(game, R.id.pravda);
        Game.tap(game, R.id.done);
        assertEquals("Аня", turn(game));
        Game.tap(game, R.id.deistvie);
        Game.tap(game, R.id.done);
        assertEquals("Вася", turn(game));
        Game.tap(game, R.id.randompd);
        Game.tap(game, R.id.done);
        assertEquals("Петя", turn(game));
    }

    /**
     * Mode 2 draws truths from PvecherF for a woman and PvecherM for a man. Refresh on the truth
     * screen shows another entry of the same array, with no name in front.
     */
    @Test
    public void truthAsksAQuestionOfTheModeAndSexAndRefreshDrawsAnother() throws Exception {
        orejim game = Game.play(R.id.rej2, false, "Аня|F", "Петя|M");
        String[] truth = choose(game, R.id.pravda);
        assertTrue(Game.screen(game) instanceof pravda);
        assertEquals("Аня", truth[0]);
        assertTrue(array(R.array.PvecherF).contains(truth[1]));
        Game.tap(game, R.id.obnovit);
        assertTrue(array(R.array.PvecherF).contains(Game.text(game, R.id.textView)));
        Game.tap(game, R.id.done);
        assertEquals("Петя", turn(game));
        assertTrue(array(R.array.PvecherM).contains(choose(game, R.id.pravda)[1]));
    }

    /**
     * Forty truths give windows at i from 0 to 24. Every sixteen truths in a row must all differ,
     * so a truth does not come back within the fifteen after it.
     */
    @Test
    public void noTruthComesAgainAmongTheLastFifteen() throws Exception {
        orejim game = Game.play(R.id.rej1, false, "Петя|M", "Вася|M");
        List<String> truths = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            truths.add(choose(game, R.id.pravda)[1]);
            Game.tap(game, R.id.done);
        }
        for (int i = 0; i + 16 <= truths.size(); i++) {
            assertEquals(16, new HashSet<>(truths.subList(i, i + 16)).size());
        }
    }

    /**
     * Four truths alternate between two players, so each has taken two, and the first player's
     * next truth is refused with toast_pd1 while the screen stays PD.
     */
    @Test
    public void switch9AllowsNoThirdTruthInARow() throws Exception {
        regime modes = Game.openModes("Петя|M", "Аня|F");
        ((Switch) modes.findViewById(R.id.switch9)).setChecked(true);
        orejim game = Game.openGame(modes, R.id.rej1);
        for (int i = 0; i < 4; i++) {
            Game.tap(game, R.id.pravda);
            Game.tap(game, R.id.done);
        }
        Game.tap(game, R.id.pravda);
        assertEquals(game.getString(R.string.toast_pd1), ShadowToast.getTextOfLatestToast());
        assertTrue(Game.screen(game) instanceof PD);
        // Random is refused too, with toast_pd3, and the turn does not move. After one dare by
        // each player, truth opens again.
        Game.tap(game, R.id.randompd);
        assertEquals(game.getString(R.string.toast_pd3), ShadowToast.getTextOfLatestToast());
        assertEquals("Петя", turn(game));
        dares(game, 2);
        Game.tap(game, R.id.pravda);
        assertTrue(Game.screen(game) instanceof pravda);
    }

    /**
     * Mode 3 with two men and one woman: each dare must be an entry of the chooser's sex array,
     * either unchanged or with its mark filled by a player of the other sex. Across 64 dares, at
     * least one must carry a name.
     */
    @Test
    public void daresNameAnotherPlayerOfTheOtherSex() throws Exception {
        orejim game = Game.play(R.id.rej3, false, "Петя|M", "Аня|F", "Вася|M");
        Set<String> forMen = shown(array(R.array.DpartyM), "Аня");
        Set<String> forWomen = shown(array(R.array.DpartyF), "Петя", "Вася");
        int named = 0;
        for (String[] dare : dares(game, 64)) {
            boolean woman = dare[0].equals("Аня");
            assertTrue(dare[1], (woman ? forWomen : forMen).contains(dare[1]));
            if (!array(woman ? R.array.DpartyF : R.array.DpartyM).contains(dare[1])) named++;
        }
        assertTrue(named > 0);
    }

    /**
     * With only women there is no player of the other sex, so every dare is an unmarked DpartyF
     * entry.
     */
    @Test
    public void playersOfOneSexGetDaresWithoutNames() throws Exception {
        orejim game = Game.play(R.id.rej3, false, "Аня|F", "Оля|F");
        Set<String> unmarked = shown(array(R.array.DpartyF));
        for (String[] dare : dares(game, 20)) assertTrue(dare[1], unmarked.contains(dare[1]));
    }

    /**
     * Refresh on a dare screen shows DdetskM entries, with any mark filled by the fixed phrase the
     * test looks for, never by a player's name. The loop stops at the first refreshed text that
     * contains that phrase.
     */
    @Test
    public void refreshReadsTheMarkAsAnyone() throws Exception {
        orejim game = Game.play(R.id.rej1, false, "Петя|M", "Аня|F");
        Game.tap(game, R.id.deistvie);
        Set<String> refreshed = shown(array(R.array.DdetskM), "на выбор");
        String text;
        do {
            Game.tap(game, R.id.obnovit);
            text = Game.text(game, R.id.textView);
            assertTrue(text, refreshed.contains(text));
        } while (!text.contains("на выбор"));
    }

    /**
     * With the purchase bought and alcohol on, mode 2 mixes AlcoholM and AlcoholF entries into the
     * DvecherM and DvecherF dares. Among 64 dares, at least one but not all come from the alcohol
     * arrays.
     */
    @Test
    public void alcoholDaresComeWithTheSwitchOn() throws Exception {
        Game.paid();
        regime modes = Game.openModes("Петя|M", "Аня|F", "Вася|M");
        ((Switch) modes.findViewById(R.id.alcohol)).setChecked(true);
        orejim game = Game.openGame(modes, R.id.rej2);
        Set<String> alcohol = shown(array(R.array.AlcoholM), "Аня");
        alcohol.addAll(shown(array(R.array.AlcoholF), "Петя", "Вася"));
        Set<String> dares = shown(array(R.array.DvecherM), "Аня");
        dares.addAll(shown(array(R.array.DvecherF), "Петя", "Вася"));
        int drinks = 0;
        for (String[] dare : dares(game, 64)) {
            if (alcohol.contains(dare[1])) drinks++;
            else assertTrue(dare[1], dares.contains(dare[1]));
        }
        assertTrue(drinks > 0 && drinks < 64);
    }

    /**
     * Forty random draws open only pravda or odeistvie, never with empty text, and both screens
     * must appear.
     */
    @Test
    public void randomDrawsTruthOrDare() throws Exception {
        orejim game = Game.play(R.id.rej1, false, "Петя|M", "Аня|F");
        Set<Class<?>> opened = new HashSet<>();
        for (int i = 0; i < 40; i++) {
            String[] drawn = choose(game, R.id.randompd);
            opened.add(Game.screen(game).getClass());
            assertNotEquals("", drawn[1]);
            Game.tap(game, R.id.done);
        }
        assertEquals(new HashSet<>(Arrays.asList(pravda.class, odeistvie.class)), opened);
    }
}

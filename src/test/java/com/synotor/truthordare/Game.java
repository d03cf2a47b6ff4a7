package com.synotor.truthordare;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Walks through the app's own screens as a player does, from the launcher on. */
class Game {

    /** Players as "Name|M" or "Name|F", typed into the players screen before Play. */
    static regime openModes(String... players) throws Exception {
        MainActivity main = MainActivityTest.launch();
        LinearLayout rows = MainActivityTest.rows(main);
        for (int i = 2; i < players.length; i++) main.findViewById(R.id.button).performClick();
        for (int i = 0; i < players.length; i++) {
            String[] player = players[i].split("\\|");
            MainActivityTest.setName(rows.getChildAt(i), player[0]);
            ((RadioButton) rows.getChildAt(i).findViewById(player[1].equals("M") ? R.id.M : R.id.F)).setChecked(true);
        }
        main.findViewById(R.id.play).performClick();
        return Robolectric.buildActivity(regime.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Taps a mode button and opens the game screen that it starts, if it starts one. */
    static orejim openGame(regime modes, int mode) {
        modes.findViewById(mode).performClick();
        Intent started = shadowOf(modes).getNextStartedActivity();
        return started == null ? null : Robolectric.buildActivity(orejim.class, started).setup().get();
    }

    static orejim play(int mode, boolean survival, String... players) throws Exception {
        regime modes = openModes(players);
        if (survival) modes.findViewById(R.id.vizhivanie).performClick();
        return openGame(modes, mode);
    }

    static Fragment screen(orejim game) {
        idle();
        NavHostFragment host = (NavHostFragment) game.getSupportFragmentManager().findFragmentById(R.id.navcontr);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    static void tap(orejim game, int button) {
        screen(game).requireView().findViewById(button).performClick();
        idle();
    }

    static String text(orejim game, int view) {
        return ((TextView) screen(game).requireView().findViewById(view)).getText().toString();
    }

    /** The purchase record that billing leaves after a purchase; only tests write it. */
    static void paid() {
        paid(true);
    }

    static void paid(boolean active) {
        RuntimeEnvironment.getApplication().getSharedPreferences("Billing", 0).edit().putBoolean("Active", active).commit();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

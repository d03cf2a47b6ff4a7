/*
 * Tests the modes screen regime and its billing. Purchase state lives in the Billing shared
 * preferences under Active. Game.paid sets it directly, while the billing tests put a mocked
 * BillingClient into the private billingClient field and call the private purchasesUpdatedListener
 * by reflection. assertRestartedPaid holds the outcome a purchase must have: Active true, regime
 * finishing and a new regime started. Other tests check the rej code passed to orejim, the lock on
 * paid modes and switches, and how a purchase made inside orejim comes back to regime as an
 * activity result.
 */
package com.synotor.truthordare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.Switch;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegimeTest {

    /**
     * Only the response code is set on these results.
     */
    static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    /**
     * A purchase record parsed from JSON; its purchaseToken matches the token the stubbed consume
     * answer reports back.
     */
    static Purchase purchase() throws Exception {
        return new Purchase("{\"orderId\":\"1\",\"productId\":\"rejimi45\",\"purchaseToken\":\"token\",\"purchaseState\":1,\"acknowledged\":true}", "");
    }

    /**
     * getDeclaredField finds only fields declared on the object's own class, so the field must
     * belong to that exact class and not to a superclass.
     */
    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** A store that connects, reports one purchase on record and consumes what it is given. */
    static void connectToStore(regime modes) throws Exception {
        // Each stubbed call answers its listener at once on the calling thread, so a whole
        // connect, query and consume runs to the end inside the call under test.
        BillingClient store = mock(BillingClient.class);
        doAnswer(call -> {
            ((BillingClientStateListener) call.getArgument(0)).onBillingSetupFinished(result(BillingClient.BillingResponseCode.OK));
            return null;
        }).when(store).startConnection(any());
        doAnswer(call -> {
            ((PurchasesResponseListener) call.getArgument(1)).onQueryPurchasesResponse(result(BillingClient.BillingResponseCode.OK), Collections.singletonList(purchase()));
            return null;
        }).when(store).queryPurchasesAsync(anyString(), any());
        doAnswer(call -> {
            ((ConsumeResponseListener) call.getArgument(1)).onConsumeResponse(result(BillingClient.BillingResponseCode.OK), "token");
            return null;
        }).when(store).consumeAsync(any(), any());
        // The mock is put in after the activity has been set up, so only billing calls made after
        // this point reach it.
        Field field = regime.class.getDeclaredField("billingClient");
        field.setAccessible(true);
        field.set(modes, store);
    }

    static void assertRestartedPaid(regime modes) {
        assertTrue(modes.getSharedPreferences("Billing", 0).getBoolean("Active", false));
        assertTrue(modes.isFinishing());
        assertEquals(regime.class.getName(), shadowOf(modes).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Survival and switch9 both on, with mode 3, must give rej 3202 as a whole value. The players
     * array is passed on unchanged, and back finishes regime.
     */
    @Test
    public void modesOneToThreeOpenTheGameWithThePackedCode() throws Exception {
        regime modes = Game.openModes("Петя|M", "Аня|F");
        modes.findViewById(R.id.vizhivanie).performClick();
        ((Switch) modes.findViewById(R.id.switch9)).setChecked(true);
        modes.findViewById(R.id.rej3).performClick();
        Intent started = shadowOf(modes).getNextStartedActivity();
        assertEquals(orejim.class.getName(), started.getComponent().getClassName());
        assertEquals(3202, started.getIntExtra("rej", 0));
        assertEquals("Аня|F", started.getStringArrayExtra("array")[1]);
        modes.findViewById(R.id.back).performClick();
        assertTrue(modes.isFinishing());
    }

    /**
     * Turning on alcohol without a purchase is undone at once and opens the buy dialog, and mode 4
     * likewise starts nothing. Tapping buy closes the dialog, but with no billing answer Active
     * stays false and rej4 keeps no left drawable.
     */
    @Test
    public void unpaidContentShowsTheBuyDialogAndStaysLocked() throws Exception {
        regime modes = Game.openModes("Петя|M", "Аня|F");
        Switch alcohol = modes.findViewById(R.id.alcohol);
        alcohol.setChecked(true);
        assertFalse(alcohol.isChecked());
        Dialog buy = ShadowDialog.getLatestDialog();
        assertTrue(buy.isShowing());
        buy.findViewById(R.id.cancel).performClick();
        assertFalse(buy.isShowing());
        modes.findViewById(R.id.rej4).performClick();
        assertNull(shadowOf(modes).getNextStartedActivity());
        buy = ShadowDialog.getLatestDialog();
        buy.findViewById(R.id.buy).performClick();
        Game.idle();
        assertFalse(buy.isShowing());
        assertFalse(modes.getSharedPreferences("Billing", 0).getBoolean("Active", false));
        assertNull(((Button) modes.findViewById(R.id.rej4)).getCompoundDrawables()[0]);
    }

    /**
     * With Active set, rej4 shows rej4image at its left. With alcohol on, tapping rej4 starts the
     * game with rej 4120.
     */
    @Test
    public void paidContentOpens() throws Exception {
        Game.paid();
        regime modes = Game.openModes("Петя|M", "Аня|F");
        assertEquals(R.drawable.rej4image, shadowOf(((Button) modes.findViewById(R.id.rej4)).getCompoundDrawables()[0]).getCreatedFromResId());
        ((Switch) modes.findViewById(R.id.alcohol)).setChecked(true);
        modes.findViewById(R.id.rej4).performClick();
        assertEquals(4120, shadowOf(modes).getNextStartedActivity().getIntExtra("rej", 0));
    }

    /**
     * USER_CANCELED gives toast_regime4 and leaves the screen unpaid. ITEM_ALREADY_OWNED gives
     * toast_regime3 and is handled as a completed purchase.
     */
    @Test
    public void purchaseResultsFromBilling() throws Exception {
        regime modes = Game.openModes("Петя|M", "Аня|F");
        PurchasesUpdatedListener listener = (PurchasesUpdatedListener) field(modes, "purchasesUpdatedListener");
        listener.onPurchasesUpdated(result(BillingClient.BillingResponseCode.USER_CANCELED), null);
        assertEquals(modes.getString(R.string.toast_regime4), ShadowToast.getTextOfLatestToast());
        assertFalse(modes.getSharedPreferences("Billing", 0).getBoolean("Active", false));
        listener.onPurchasesUpdated(result(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED), null);
        assertEquals(modes.getString(R.string.toast_regime3), ShadowToast.getTextOfLatestToast());
        assertRestartedPaid(modes);

        // This clears the flag the first half left, so the fresh regime opened next starts unpaid
        // before OK and a purchase arrive through the mocked store.
        Game.paid(false);
        modes = Game.openModes("Петя|M", "Аня|F");
        connectToStore(modes);
        ((PurchasesUpdatedListener) field(modes, "purchasesUpdatedListener"))
                .onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), Collections.singletonList(purchase()));
        assertRestartedPaid(modes);
    }

    /**
     * alertConnect() connects and queries the store; the one purchase the mock reports restores
     * the paid state with no new buy.
     */
    @Test
    public void aPurchaseOnRecordIsRestoredAtStart() throws Exception {
        regime modes = Game.openModes("Петя|M", "Аня|F");
        connectToStore(modes);
        modes.alertConnect();
        assertRestartedPaid(modes);
    }

    /**
     * orejim answers ITEM_ALREADY_OWNED by finishing with RESULT_OK. Feeding that result back to
     * regime by hand unlocks mode 5, which then shows rej5image and opens a game.
     */
    @Test
    public void aPurchaseInTheGameIsHandedBackToTheModes() throws Exception {
        regime modes = Game.openModes("Петя|M", "Аня|F");
        orejim game = Game.openGame(modes, R.id.rej1);
        ((PurchasesUpdatedListener) field(game, "purchasesUpdatedListener"))
                .onPurchasesUpdated(result(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED), null);
        assertTrue(game.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(game).getResultCode());
        shadowOf(modes).receiveResult(new Intent(modes, orejim.class), shadowOf(game).getResultCode(), shadowOf(game).getResultIntent());
        assertEquals(R.drawable.rej5image, shadowOf(((Button) modes.findViewById(R.id.rej5)).getCompoundDrawables()[0]).getCreatedFromResId());
        assertTrue(Game.openGame(modes, R.id.rej5) != null);
    }
}

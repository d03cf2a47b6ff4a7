/*
 * Screen that lets the player pick one of five game variants, a radio choice of normal or
 * survival, and two switches, and keeps variants four and five and the alcohol switch behind a
 * one-time in-app purchase through Google Play Billing. The purchased state lives in the "Billing"
 * SharedPreferences under "Active" and is copied into buyflag when onCreate runs. A purchase
 * starts from the dialog built by alert(), goes through billingClient() to the billing flow, and
 * comes back through purchasesUpdatedListener and handlePurchase, which end in finishPurch.
 * finishPurch stores the flag and restarts this activity so onCreate picks it up. alertConnect
 * re-checks owned purchases at start while the flag is off.
 */
package com.synotor.truthordare;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class regime extends AppCompatActivity  implements View.OnClickListener {

    private BillingClient billingClient;
    SkuDetails skuDetails;
    SharedPreferences.Editor prefsEditor;
    SharedPreferences billPref;
    /**
     * 1 when the purchase is known to be active and 0 otherwise; onCreate reads it from
     * preferences and onActivityResult sets it directly.
     */
    int buyflag = 0;
    /**
     * alcoState and switch9Value stay 0 until their switch is first toggled, then hold 1 for off
     * and 2 for on; they become the last two digits of the rej code.
     */
    int alcoState;
    int switch9Value;
    private String[] array;
    /**
     * One Bundle is kept for the activity's life and refilled on each click; every click writes
     * the same keys, so values from earlier clicks are overwritten.
     */
    Bundle extras = new Bundle();
    Intent intent;
    int modeType;
    Button modeButton1, modeButton2, modeButton3, modeButton4, modeButton5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("Активти ", "Онкреет зашел");
        setContentView(R.layout.activity_rejimi);
        // The stored "Active" flag decides whether the paid content starts unlocked.
        billPref = this.getSharedPreferences(
                "Billing", 0);
        if (billPref.getBoolean("Active", false))
            buyflag = 1;

        Button back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        Switch alcohol = findViewById(R.id.alcohol);
        alcohol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Without a purchase the switch cannot stay on: the buy dialog opens and the
                // switch is forced back off, so alcoState keeps its earlier value.
                if (buyflag != 1) {
                    alert();
                    alcohol.setChecked(false);
                } else {
                    if (b) alcoState = 2;
                    else alcoState = 1;

                }
            }
        });
        Switch switch9 = findViewById(R.id.switch9);
        switch9.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) switch9Value = 2;
                else switch9Value = 1;
            }
        });
        // The array from the launching intent is passed on unchanged to the next screen; without
        // extras the activity finishes itself, though the rest of onCreate still runs.
        Bundle intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            array = intentExtras.getStringArray("array");
        } else finish();
        modeButton1 = findViewById(R.id.rej1);
        modeButton2 = findViewById(R.id.rej2);
        modeButton3 = findViewById(R.id.rej3);
        modeButton4 = findViewById(R.id.rej4);
        modeButton5 = findViewById(R.id.rej5);
        modeButton1.setOnClickListener(this);
        modeButton2.setOnClickListener(this);
        modeButton3.setOnClickListener(this);
        modeButton4.setOnClickListener(this);
        modeButton5.setOnClickListener(this);

        // alert(), alertConnect() and the purchase handlers all share this one client, so it is
        // built before any of them can run; its listener receives the outcome of every billing
        // flow started here.
        billingClient = BillingClient.newBuilder(this)
                .setListener(purchasesUpdatedListener).enablePendingPurchases().build();
        // Users who have already purchased get the unlocked artwork at once; otherwise a
        // background query checks whether Play already records the purchase.
        if (buyflag == 1) {
            modeButton4.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rej4image, 0, 0, 0);
            modeButton5.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rej5image, 0, 0, 0);
        }
        else alertConnect();
    }

    @Override
    public void onClick(View v) {
        // The radio group is read at click time rather than tracked, so the selection at that
        // moment decides the mode digit.
        RadioGroup radioGroup = findViewById(R.id.rejimi);
        if (radioGroup.getCheckedRadioButtonId() == R.id.obich) {
            modeType = 1;
            Log.e("Режим", "Обычный");
        } else {
            modeType = 2;
            Log.e("Режим", "Выживание");
        }
        intent = new Intent(this, orejim.class);
        extras.putStringArray("array", array);
        extras.putInt("buyflag", buyflag);
        switch (v.getId()) {
            case R.id.rej1:
                // The rej code packs four digits: button number, mode type, alcoState and
                // switch9Value. For button 1 in survival mode (2) with alcohol on (2) and switch9
                // off (1): ((2 + 10) * 10 + 2) * 10 + 1 = 1221.
                extras.putInt("rej", ((modeType + 10) * 10 + alcoState) * 10 + switch9Value);
                intent.putExtras(extras);
                // A result sent back by that screen is handled in onActivityResult, which unlocks
                // the paid buttons when the result carries "bought".
                startActivityForResult(intent, 3);
                break;
            case R.id.rej2:
                extras.putInt("rej", ((modeType + 20) * 10 + alcoState) * 10 + switch9Value);
                intent.putExtras(extras);
                startActivityForResult(intent, 3);
                break;
            case R.id.rej3:
                extras.putInt("rej", ((modeType + 30) * 10 + alcoState) * 10 + switch9Value);
                intent.putExtras(extras);
                startActivityForResult(intent, 3);
                break;
            case R.id.rej4:
                // Paid variants open the buy dialog instead of starting while buyflag is 0; once
                // bought, they start without waiting for a result.
                if (buyflag == 0) {
                    alert();
                    Log.e("buyflag=0", "" + buyflag);
                } else {
                    extras.putInt("rej", ((modeType + 40) * 10 + alcoState) * 10 + switch9Value);
                    intent.putExtras(extras);
                    startActivity(intent);
                }
                break;
            case R.id.rej5:
                if (buyflag == 0) alert();
                else {
                    extras.putInt("rej", ((modeType + 50) * 10 + alcoState) * 10 + switch9Value);
                    intent.putExtras(extras);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("Покупка!!!!!", "Выход3");
        // Only an OK result whose "result" extra equals "bought" unlocks buttons four and five in
        // place, without the restart that finishPurch performs.
        if (resultCode == RESULT_OK) {
            Log.e("Покупка!!!!!", "Выход2");
            if (data.getStringExtra("result").equals("bought")) {
                Log.e("Покупка!!!!!", "Выход");
                modeButton4.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rej4image, 0, 0, 0);
                modeButton5.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rej5image, 0, 0, 0);
                buyflag = 1;
            }
        }
    }

    /**
     * Shows a purchase dialog that cannot be cancelled. The buy button opens a billing connection
     * and, once setup succeeds, requests details for the single in-app product "rejimi45". The
     * dialog is dismissed right after the connection is requested, not after the purchase ends.
     * Close only dismisses it.
     */
    void alert() {
        final Dialog bld = new Dialog(this);
        bld.setContentView(R.layout.buy);
        bld.setCancelable(false);
        bld.show();
        Button buy = bld.findViewById(R.id.buy);
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (buyflag == 0) {
                    Log.e("Запуск оплаты", ""+buyflag);
                    billingClient.startConnection(new BillingClientStateListener() {
                        @Override
                        public void onBillingSetupFinished(BillingResult billingResult) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                List<String> skuList = new ArrayList<>();
                                skuList.add("rejimi45");
                                SkuDetailsParams.Builder billingClient1 = SkuDetailsParams.newBuilder();
                                billingClient1.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                                // Hands the prepared query to billingClient(), which fetches the
                                // product details and launches the purchase flow.
                                billingClient(billingClient1);
                            }
                        }

                        @Override
                        public void onBillingServiceDisconnected() {
                            Toast.makeText(getApplicationContext(), R.string.toast_regime1, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else
                    Toast.makeText(getApplicationContext(), R.string.toast_regime2, Toast.LENGTH_SHORT).show();
                bld.dismiss();
            }
        });
        Button close = bld.findViewById(R.id.cancel);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bld.dismiss();
            }
        });
    }

    /**
     * Receives the result of each billing flow. OK with purchases sends each one to
     * handlePurchase. ITEM_ALREADY_OWNED counts as a restore and goes straight to finishPurch. Any
     * other code only shows a toast.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener =
            new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                            && purchases != null) {
                        for (Purchase purchase : purchases) {
                            Log.e("Oplacheno", "daaa");
                            handlePurchase(purchase);
                        }
                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                        Log.e("vosstanov", "daaa");
                        //Восстановление покупки
                        finishPurch();
                        Toast.makeText(getApplicationContext(), R.string.toast_regime3, Toast.LENGTH_SHORT).show();
                    } else {
                        // Handle any other error codes.
                        Toast.makeText(getApplicationContext(), R.string.toast_regime4, Toast.LENGTH_SHORT).show();
                    }
                }
            };

    /**
     * Makes two independent asynchronous calls with the same token: a consume, whose OK response
     * triggers finishPurch, and, for a PURCHASED item not yet acknowledged, an acknowledge whose
     * response is ignored.
     */
    private void handlePurchase(Purchase purchase) {

        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.e("Покупка", "Совершена2222");
                    finishPurch();
                }
            }
        };
        billingClient.consumeAsync(consumeParams, listener);

        AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            }
        };
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            }
        }
    }

    /**
     * Queries details for the products in the builder and launches the purchase flow for the last
     * entry of the returned list; with the single product queried in alert(), that entry is this
     * product. The outcome arrives in purchasesUpdatedListener, and the response code of
     * launchBillingFlow is discarded.
     */
    private void billingClient(SkuDetailsParams.Builder billingClient1) {
        billingClient.querySkuDetailsAsync(billingClient1.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult,
                                             List<SkuDetails> skuDetailsList) {
                skuDetails = skuDetailsList.get(skuDetailsList.size()-1);
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build();
                billingClient.launchBillingFlow(regime.this, flowParams).getResponseCode();
            }
        });

    }

    /**
     * Marks the purchase as active and restarts this activity with its own intent, so onCreate
     * rereads the flag and unlocks the paid content. Because of the guard on the stored flag,
     * repeated calls, such as one per owned purchase, do nothing after the first write.
     */
    public void finishPurch() {
        Log.e("Покупка", "Совершена33222");
        if (!billPref.getBoolean("Active", false)) {
            Log.e("Покупка", "Совершена33");
            prefsEditor = billPref.edit();
            prefsEditor.putBoolean("Active", true);
            prefsEditor.apply();
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }
    }
    /**
     * Runs from onCreate while no purchase is stored. Once connected, it lists owned in-app
     * purchases: each one in PURCHASED state goes through finishPurch, and an empty list writes
     * "Active" as false. A failed setup or a disconnect changes nothing.
     */
    public void alertConnect(){
        billingClient.startConnection(new BillingClientStateListener() {
            // flag stays 0 in this listener, so an empty list always writes false.
            int flag=0;
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                            if (!list.isEmpty()) for (Purchase purchase : list) {
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    Log.e("Uze oplacheno", "placheno1");
                                    finishPurch();
                                }
                            }
                            else if (flag == 0) {
                                prefsEditor = billPref.edit();
                                prefsEditor.putBoolean("Active", false);
                                prefsEditor.apply();
                            }
                        }
                    });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }
}

/*
 * Hosts the game-mode screen: a mode picture, the navigation graph started at its first game
 * screen, ads for users without the full version, and the full-version purchase. onCreate decides
 * ownership from the extras or the "Billing" preferences and, from the stored rate flag and
 * session parity, whether a timer later shows the purchase dialog (alert) and possibly the rating
 * dialog. Buying in alert connects a BillingClient, queries the product and launches the purchase
 * flow; purchase callbacks end in back(), which saves ownership and finishes with a result.
 * Leaving by back stops the timer and, for non-owners, loads an interstitial.
 */
package com.synotor.truthordare;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.List;

public class orejim extends FragmentActivity implements View.OnClickListener {
    NavController navController;
    /**
     * Set when an interstitial finishes loading, then cleared once it has been shown or when a
     * load fails.
     */
    private InterstitialAd mInterstitialAd;
    SharedPreferences.Editor ed;
    /**
     * Created anew each time the buy button in alert is pressed; the purchase callbacks all use
     * whichever client was created last.
     */
    private BillingClient billingClient;
    private AdView mAdView;
    /**
     * Rating dialog built once in onCreate, with its star and cancel clicks handled by this
     * activity; alert() declares a local dialog of the same name and never touches this one.
     */
    Dialog bld;
    SkuDetails sku;
    /**
     * 1 means the full version is owned: no banner, no interstitial on leaving, and the
     * full-version button and buy dialog only show toasts.
     */
    int buyflag=0;
    /**
     * True between onResume and onStop; dialogs are shown only while it is set, so a timer tick
     * while the screen is hidden shows nothing.
     */
    private boolean visible=false;
    /**
     * rej holds the mode code from the extras; flag becomes 1 when the rating timeout passes and
     * is stored as "rateflag".
     */
    int rej, flag=0;
    /**
     * Selects the timer behaviour: "ratebuy", "buy", or empty when no timer runs.
     */
    String flagbr="";
    SharedPreferences myPreferences;
    SharedPreferences billPref;

    SharedPreferences.Editor myEditor;
    /**
     * Set in onCreate as the zero point for the timer's elapsed milliseconds.
     */
    long startTime = 0;
    Handler timerHandler = new Handler();

    // Reposts itself every second until removed
    final Runnable timerRunnable = new Runnable() {

        @Override
        public void run() {
            long millis = System.currentTimeMillis() - startTime;

            Log.e("sec",""+millis);
            // The repost happens before the checks, so a removeCallbacks below cancels this very
            // repost and ends the loop.
            timerHandler.postDelayed(this, 1000);
            if (flagbr=="ratebuy"){

                // A 1000 ms window at the ten-minute mark; with one tick per second normally one
                // tick lands in it, e.g. at 600 412 ms, so the purchase dialog appears once and
                // not on every later tick.
                if(millis>600000 && millis<601000){
                    alert();

                }
                // After 1 000 000 ms (about 16.7 minutes) the loop stops, the rating dialog is
                // offered, and the stored rateflag of 1 keeps both timer modes from starting in
                // later launches.
                if(millis>1000000){
                    flag=1;
                    timerHandler.removeCallbacks(timerRunnable);
                    myEditor.putInt("rateflag",flag);
                    myEditor.commit();
                    if (visible) bld.show();
                }
            }

            if (flagbr=="buy"){
                // In buy mode the first tick past ten minutes shows the purchase dialog and stops
                // the loop, so it appears only once.
                if(millis>600000 ){
                    alert();
                    timerHandler.removeCallbacks(timerRunnable);
                }

            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orejim);

        // The "Billing" file holds the "Active" flag that back() writes after a purchase.
        billPref = getSharedPreferences("Billing", MODE_PRIVATE);
        Bundle arguments = getIntent().getExtras();
        // Extras, when present, decide alone: a bundle without "buyflag" reads as 0 even if the
        // stored "Active" flag is true.
        if (arguments!=null){
            buyflag=arguments.getInt("buyflag");
        }
        else {
            if(billPref.getBoolean("Active", false)) buyflag=1;
        }
        bld=new Dialog(this);
        bld.setContentView(R.layout.rate);
        // All six clickable views of the rating dialog go to this activity's onClick.
        for (int id : new int[]{R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5, R.id.cancel})
            bld.findViewById(id).setOnClickListener(this);
        startTime = System.currentTimeMillis();

        myPreferences
                = PreferenceManager.getDefaultSharedPreferences(this);
        myEditor = myPreferences.edit();
        // Both values read as 0 when never stored.
        int rateflag=myPreferences.getInt("rateflag",0);
        int sessionflag=myPreferences.getInt("session",0);
        Log.e("session=",""+sessionflag);
        // Timers run only for non-owners whose rateflag is still 0; e.g. session 4 is even and
        // gets "ratebuy" (purchase prompt at ten minutes, rating prompt later), while session 5 is
        // odd and gets "buy" only.
        if (rateflag==0 && sessionflag%2==0 && buyflag==0 )
        {flagbr="ratebuy";
            timerHandler.postDelayed(timerRunnable, 0);
        }
        else if (buyflag==0 && rateflag==0 && sessionflag%2==1)
        {flagbr="buy";
            timerHandler.postDelayed(timerRunnable,0);}


        // Non-owners get the banner; owners instead get relabelled purchase views and a toast.
        if (buyflag==0) {
            mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

        }
        else setupConsumableButtons(true);
        navController = Navigation.findNavController(this, R.id.navcontr);


        ImageView imageRej = findViewById(R.id.imagerej);
        Button exit = findViewById(R.id.back);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });
        Button fullv = findViewById(R.id.fullversion);
        fullv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For owners the tap opens no dialog and is only logged.
                if (buyflag==0) {
                    alert();
                }
                Log.e("buyflag=0",""+buyflag);
            }
        });



        if (arguments != null) {

            rej = arguments.getInt("rej");
        }
        // The mode code carries the picture number in its thousands, e.g. 3007 / 1000 = 3 selects
        // rej3images; without extras rej stays 0, and like any result outside 1 to 5 it leaves the
        // image unchanged.
        rej=rej/1000;
        switch (rej) {
            case 1: {
                imageRej.setImageResource(R.drawable.rej1images);
                break;
            }
            case 2:
                imageRej.setImageResource(R.drawable.rej2images);
                break;
            case 3:
                imageRej.setImageResource(R.drawable.rej3images);
                break;
            case 4:
                imageRej.setImageResource(R.drawable.rej4images);
                break;
            case 5:
                imageRej.setImageResource(R.drawable.rej5images);
                break;
        }

        // The same extras bundle, possibly null, becomes the arguments of the start destination
        // PD.
        navController.navigate(R.id.PD, arguments);


    }

    @Override
    public void onBackPressed() {
        // Stopping the timer first keeps a prompt from firing while the activity is finishing.
        if (timerHandler != null) {
            timerHandler.removeCallbacks(timerRunnable);
        }
        if (buyflag==0){
            // For non-owners the SDK is initialised and the interstitial load begins; finish()
            // then runs at once without waiting for the ad.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
            showFullScreenAd();
        }
        this.finish();
    }



    public void rateMe(View v) {
        // Opens this package's store page through a market: URI.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
    }

    /**
     * Common end of a completed or restored purchase: sets ownership in memory and in the
     * "Billing" preferences, returns RESULT_OK with "result" = "bought", and closes the activity.
     */
    public void back() {
        buyflag=1;
        Log.e("Покупка!!!!!","Совершена");
        ed=billPref.edit();
        ed.putBoolean("Active",true);
        ed.apply();
        Intent myIntent = new Intent();
        myIntent.putExtra("result", "bought");
        setResult(RESULT_OK, myIntent);
        finish();
    }
    /**
     * Called with true for owners to relabel the purchase text and button and show a toast; false
     * only logs.
     */
    private void setupConsumableButtons(boolean enable) {

        Log.e("оплата ","8");
        if (enable) {
            TextView kop = findViewById(R.id.textView13);
            kop.setText(R.string.buy14);
            Button buy = findViewById(R.id.fullversion);
            buy.setText(R.string.buy15);
            Toast.makeText(getApplicationContext(),R.string.buy13,Toast.LENGTH_SHORT).show();


        } else {
            Log.e("оплата ","10");
        }
    }
    void alert(){

           // A fresh non-cancelable dialog per call; it is shown only while visible, yet its
           // buttons are wired either way.
           final Dialog bld=new Dialog(this);
                bld.setContentView(R.layout.buy);
                bld.setCancelable(false);
                if (visible) bld.show();
                ImageView imag=bld.findViewById(R.id.imageView);
                imag.setImageResource(R.drawable.icon11);
                Button buy=bld.findViewById(R.id.buy);
                buy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (buyflag==0)
                        {   Log.e("buyflag=0",""+buyflag);
                            // Purchase results from this client arrive at
                            // purchasesUpdatedListener.
                            billingClient = BillingClient.newBuilder(orejim.this).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
                            billingClient.startConnection(new BillingClientStateListener() {
                                @Override
                                public void onBillingSetupFinished(BillingResult billingResult) {
                                    // Only a successful connection leads to a query, for the
                                    // single INAPP product "rejimi45"; any other setup code does
                                    // nothing further.
                                    if (billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK){
                                        List<String> skuList = new ArrayList<String>();
                                        skuList.add("rejimi45");
                                        SkuDetailsParams.Builder skuDetailsParam= SkuDetailsParams.newBuilder();
                                        skuDetailsParam.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                                        billingClient(skuDetailsParam);
                                    }
                                }

                                @Override
                                public void onBillingServiceDisconnected() {
                                    Toast.makeText(getApplicationContext(),R.string.buy12,Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        else Toast.makeText(getApplicationContext(),R.string.buy11,Toast.LENGTH_SHORT).show();
                        // The dialog closes right after the connection starts, before any
                        // asynchronous billing callback runs.
                        bld.dismiss();
                    }
                });

                Button cancel=bld.findViewById(R.id.cancel);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bld.dismiss();
                    }
                });
    }
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            // An OK update hands every returned purchase to handlePurchase; an already-owned item
            // counts as restored and goes straight to back(); any other code only shows the buy9
            // toast.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                Log.e("vosstanov","daaa");
                back();
                Toast.makeText(getApplicationContext(),R.string.buy10,Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(),R.string.buy9,Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Starts two asynchronous billing calls for one purchase: consuming its token, with back() on
     * an OK result, and, for a purchased but unacknowledged item, acknowledging it, whose listener
     * calls back() whatever its result code.
     */
    private void handlePurchase(final Purchase purchase) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    back();
                    Log.e("Покупка","Совершена1");
                }
            }
        };

        billingClient.consumeAsync(consumeParams, listener);
        AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener=new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {

                Log.e("Покупка!!!!!","Совершена000");
                back();
                Log.e("Покупка","Совершена2");
            }
        };
        // Purchases in any other state, such as pending, are not acknowledged here.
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
     * Runs the product query, takes the last SkuDetails in the returned list and launches the
     * purchase flow with it; the launch's response code is read but unused, and the outcome
     * arrives at purchasesUpdatedListener.
     */
    private void billingClient(SkuDetailsParams.Builder skuDetailsParam) {
        billingClient.querySkuDetailsAsync(skuDetailsParam.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                sku=list.get(list.size()-1);


                BillingFlowParams billingFlowParams=BillingFlowParams.newBuilder().setSkuDetails(sku).build();
                billingClient.launchBillingFlow(orejim.this,billingFlowParams).getResponseCode();
            }
        });
    }
    /**
     * Handles the rating dialog: star1 is reset first, then stars up to the tapped one are filled;
     * 1 to 3 stars only thank the user, 4 or 5 also open the store page, and cancel closes the
     * dialog.
     */
    @Override
    public void onClick(View v) {
        ImageView one = bld.findViewById(R.id.star1);
        ImageView two = bld.findViewById(R.id.star2);
        ImageView three = bld.findViewById(R.id.star3);
        ImageView four = bld.findViewById(R.id.star4);
        ImageView five = bld.findViewById(R.id.star5);

        one.setImageResource(R.drawable.stars);

        switch (v.getId()) {

            case R.id.star1:
                Log.e("Это1","Это1");
                one.setImageResource(R.drawable.stars2);
                makemes("Спасибо за вашу оценку!");
                break;

            case R.id.star2:
                Log.e("Это1","Это2");
                one.setImageResource(R.drawable.stars2);
                two.setImageResource(R.drawable.stars2);
                makemes("Спасибо за вашу оценку!");
                break;

            case R.id.star3:
                one.setImageResource(R.drawable.stars2);
                two.setImageResource(R.drawable.stars2);
                three.setImageResource(R.drawable.stars2);
                makemes("Спасибо за вашу оценку!");
                break;

            case R.id.star4:
                one.setImageResource(R.drawable.stars2);
                two.setImageResource(R.drawable.stars2);
                three.setImageResource(R.drawable.stars2);
                four.setImageResource(R.drawable.stars2);
                makemes("Продублируйте вашу оценку 4 в Google Play)");
                rateMe(v);
                break;

            case R.id.star5:
                one.setImageResource(R.drawable.stars2);
                two.setImageResource(R.drawable.stars2);
                three.setImageResource(R.drawable.stars2);
                four.setImageResource(R.drawable.stars2);
                five.setImageResource(R.drawable.stars2);
                makemes("Продублируйте вашу оценку 4 в Google Play)");
                rateMe(v);
                break;

            case R.id.cancel:
                bld.dismiss();
                break;
        }
        // Every click, cancel included, closes the dialog 200 ms later so the filled stars stay
        // briefly visible.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                bld.dismiss();
            }
        }, 200);
    }


    void makemes(String str){

        Toast.makeText(getApplicationContext(),str,Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Dialogs may be shown from now on.
        visible=true;
    }

    @Override
    protected void onStop() {
        // Cleared before the stop so that timer ticks while hidden show no dialogs.
        visible=false;
        super.onStop();
    }
    /**
     * Loads an interstitial for the given ad unit and shows it as soon as it loads; a failed load
     * only logs and clears the reference.
     */
    public void showFullScreenAd() {

        InterstitialAd.load(this,"ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        Log.e("TAG", "onAdLoaded");
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.e("TAG", "The ad was dismissed.");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                Log.e("TAG", "The ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Cleared once shown so the same ad object is not shown again.
                                mInterstitialAd = null;
                                Log.e("TAG", "The ad was shown.");
                            }
                        });
                        if (mInterstitialAd != null) {
                            mInterstitialAd.show(orejim.this);
                        } else {
                            Log.e("TAG", "The interstitial ad wasn't ready yet.");
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        Log.i("TAg", loadAdError.getMessage());
                        mInterstitialAd = null;
                    }
                });
    }

}

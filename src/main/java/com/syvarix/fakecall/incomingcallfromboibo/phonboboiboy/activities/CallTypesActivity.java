/*
 * Lets the user pick which kind of fake incoming call to receive and schedules it as a one-shot
 * alarm that fires AlarmReceiver after the delay stored in SessionManager. The chosen call type is
 * written to SessionManager as soon as a radio button changes, so it is already stored when the
 * alarm fires. The start and back buttons each try to show an AppLovin interstitial first. adFlag
 * records which button opened it, and onAdHidden then either schedules the call or finishes the
 * screen. When offline no interstitial is created, so both buttons act at once.
 */
package com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.activities;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.R;
import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.native_ads.native_ads_applovin;
import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.receivers.AlarmReceiver;
import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.utils.Constants;
import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.utils.SessionManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class CallTypesActivity  extends AppCompatActivity implements MaxAdListener {

    private MaxInterstitialAd interstitialAd_Max;

    private SessionManager sessionManager;
    private ImageView iv_back,iv_start;
    private AdView mAdView;
    private FrameLayout container;
    /**
     * Fixed request code. With the same code and an equal Intent, getBroadcast returns the same
     * PendingIntent, so a new set replaces a pending alarm instead of adding a second call.
     */
    private static final int ALARM_REQUEST_CODE = 134;
    /**
     * Counts failed interstitial loads in a row. It drives the backoff in onAdLoadFailed and is
     * reset to 0 by onAdLoaded.
     */
    private int retryAttempt;
    /**
     * Holds 1 when the start button showed the ad and 2 when back did. Any value but 1 makes
     * onAdHidden finish the screen.
     */
    private int adFlag;
    private AlertDialog loadind_dialog;
    /**
     * Only the ad load retries are posted on this handler, so onDestroy can clear all of them in
     * one call.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_types);
        sessionManager = new SessionManager(this);
        container=findViewById(R.id.container);
        iv_back=findViewById(R.id.iv_back);
        iv_start=findViewById(R.id.iv_start);

        RadioGroup lict_form=findViewById(R.id.lict_form);

        // Each of the three radio ids maps to one call category stored in SessionManager. An id
        // not listed leaves the stored category unchanged.
        lict_form.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.rdwa:
                        sessionManager.setCallCategory(Constants.waCall);
                        break;
                    case R.id.rdfb:
                        sessionManager.setCallCategory(Constants.fbCall);
                        break;
                    case R.id.rdduo:
                        sessionManager.setCallCategory(Constants.systemCall);
                        break;
                }
            }
        });



        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        iv_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With an ad ready, no alarm is set here. onAdHidden sets it once the ad closes,
                // because adFlag is 1.
                if (interstitialAd_Max != null && interstitialAd_Max.isReady()){

                    adFlag = 1;
                    interstitialAd_Max.showAd();

                }else {

                    // Without a ready ad (still loading, failed or offline), the call is scheduled
                    // at once.
                    Toast.makeText(CallTypesActivity.this, "You will receive call after "+sessionManager.getCallTime()+" Seconds", Toast.LENGTH_SHORT).show();
                    PendingIntent pintent = PendingIntent.getBroadcast(CallTypesActivity.this, ALARM_REQUEST_CODE, new Intent(CallTypesActivity.this, AlarmReceiver.class), PendingIntent.FLAG_IMMUTABLE);
                    Calendar calendar = Calendar.getInstance();
                    // The delay is counted from now in wall-clock time. With getCallTime() of 30
                    // at 10:00:00 the alarm fires at 10:00:30, and RTC_WAKEUP wakes the device if
                    // it is asleep.
                    calendar.add(Calendar.SECOND, sessionManager.getCallTime());
                    AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pintent);
                }
            }
        });

        if (Constants.isNetworkAvailable(CallTypesActivity.this)) {


            // The wait dialog lasts a fixed 5 s whether or not the ad has loaded by then. It is
            // posted on a separate Handler, not the field one.
            showWorkingDialog();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeWorkingDialog();
                }
            }, 5000);

            initInterstitialMax();

            // The native ad helper gets the container and both unit ids. The banner below loads on
            // its own request.
            new native_ads_applovin(container, CallTypesActivity.this,getString(R.string.applovin_native),getString(R.string.admob_native));
            mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);




        }else {

            // Offline, the native container is emptied and no interstitial is made, so
            // interstitialAd_Max stays null.
            container.removeAllViews();
        }



    }

    private void showWorkingDialog() {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Please Wait");
        alert.setMessage("Ad is loading...");

        loadind_dialog = alert.create();

        // Not cancelable, so back or an outside tap cannot close it; only removeWorkingDialog
        // does.
        loadind_dialog.setCancelable(false);

        loadind_dialog.show();
    }
    private void removeWorkingDialog() {
        if (loadind_dialog != null) {
            loadind_dialog.dismiss();
            // Cleared so that a second call does nothing.
            loadind_dialog = null;
        }
    }

    void initInterstitialMax(){
        interstitialAd_Max = new MaxInterstitialAd( getString(R.string.applovin_inter),this  );

        // The listener is set before the first load, so every load result reaches this activity's
        // callbacks.
        interstitialAd_Max.setListener(this);

        // Load the first ad
        interstitialAd_Max.loadAd();
    }


    @Override
    public void onAdLoaded(MaxAd ad) {
        Log.d("ooooooooo","onAdLoaded");
        retryAttempt = 0;

    }

    @Override
    public void
    onAdLoadFailed(String adUnitId, MaxError error) {
        Log.d("ooooooooo","onAdLoadFailed");

        retryAttempt++;
        // The wait doubles with each failure and caps at 2^6. Attempts 1, 2 and 3 wait 2, 4 and 8
        // s, and the sixth and later attempts each wait 64 s.
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow( 2, Math.min( 6, retryAttempt ) ) );

        handler.postDelayed(new Runnable() { @Override public void run() { interstitialAd_Max.loadAd(); /* Interstitial Ad Retry attempt... */  } }, delayMillis );

    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        Log.d("ooooooooo","onAdDisplayFailed");


        // The ad did not show, so the tap goes on as if it had closed; onAdHidden also retries
        // the load right away with no backoff, unlike onAdLoadFailed.
        onAdHidden(ad);
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        Log.d("ooooooooo","onAdDisplayed");
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        Log.d("ooooooooo","onAdClicked");
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        Log.d("ooooooooo","onAdHidden");
        // adFlag 1 means the ad came from the start button, so the call alarm is set now. It uses
        // the same request code and delay rule as the no-ad path.
        if (adFlag == 1){

            Toast.makeText(this, "You will receive call after "+sessionManager.getCallTime()+" Seconds", Toast.LENGTH_SHORT).show();
            PendingIntent pintent = PendingIntent.getBroadcast(this, ALARM_REQUEST_CODE, new Intent(this, AlarmReceiver.class), PendingIntent.FLAG_IMMUTABLE);
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.SECOND, sessionManager.getCallTime());
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pintent);
        }
        else {
            finish();
        }
        // Loads the next interstitial so a later tap can show one.
        interstitialAd_Max.loadAd();
    }

    @Override
    protected void onDestroy() {
        // The ad retries end with the screen.
        handler.removeCallbacksAndMessages(null);
        if (interstitialAd_Max != null) {
            interstitialAd_Max.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // When an ad is ready, back shows it with adFlag 2 and finishes only after it closes.
        // Otherwise it finishes at once without calling super.
        if (interstitialAd_Max != null && interstitialAd_Max.isReady()){

            adFlag = 2;
            interstitialAd_Max.showAd();

        }else {
            finish();
        }

    }
}

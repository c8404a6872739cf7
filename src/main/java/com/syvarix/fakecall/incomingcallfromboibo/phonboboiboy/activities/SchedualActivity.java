/*
 * Lets the user pick how long until the fake call rings. Each of the eight option rows stores its
 * delay in seconds through SessionManager.setCallTime and then opens CallTypesActivity, which
 * reads that value when it sets the alarm. The back arrow leaves without storing anything.
 */
package com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.R;
import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.utils.SessionManager;

/**
 * Delay picker. Each option stores how many seconds until the call comes, then opens
 * CallTypesActivity.
 */
public class SchedualActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Made in onCreate and used by every option click to persist the chosen delay.
     */
    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedual);
        sessionManager = new SessionManager(this);

        // Back arrow first, then the eight delay rows; all of them share the one onClick below.
        int[] ids = {R.id.iv_back, R.id.ll_five, R.id.ll_ten, R.id.ll_fifteen, R.id.ll_twenty,
                R.id.ll_twentyfive, R.id.ll_thirty, R.id.ll_thirtyfive, R.id.ll_fourty};
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Returns instead of breaking, so back skips the startActivity at the end of the
            // switch; CallSetupTest expects the screen to be finishing after this tap.
            case R.id.iv_back:
                onBackPressed();
                return;
            // Values are seconds: picking fifteen stores 15, which CallTypesActivity turns into an
            // alarm 15000 ms ahead and the toast "You will receive call after 15 Seconds".
            case R.id.ll_five:
                sessionManager.setCallTime(5);
                break;
            case R.id.ll_ten:
                sessionManager.setCallTime(10);
                break;
            case R.id.ll_fifteen:
                sessionManager.setCallTime(15);
                break;
            case R.id.ll_twenty:
                sessionManager.setCallTime(20);
                break;
            case R.id.ll_twentyfive:
                sessionManager.setCallTime(25);
                break;
            case R.id.ll_thirty:
                sessionManager.setCallTime(30);
                break;
            case R.id.ll_thirtyfive:
                sessionManager.setCallTime(35);
                break;
            case R.id.ll_fourty:
                sessionManager.setCallTime(40);
                break;
        }
        // Each delay case falls through to here, so the style screen opens only after the new
        // delay has been stored.
        startActivity(new Intent(SchedualActivity.this, CallTypesActivity.class));
    }
}

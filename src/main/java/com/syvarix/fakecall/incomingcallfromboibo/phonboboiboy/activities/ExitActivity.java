package com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.R;

/**
 * Asks before leaving. Yes closes the app; no opens a new home screen, since home finished itself
 * when this screen opened.
 */
public class ExitActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);

        findViewById(R.id.ll_yes).setOnClickListener(this);
        findViewById(R.id.ll_no).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_yes:
                // finishAffinity closes this screen and every activity under it in the task, so
                // nothing is started and the app is left.
                finishAffinity();
                break;
            case R.id.ll_no:
                // Home is started before this screen finishes, so there is always a screen to land
                // on.
                startActivity(new Intent(ExitActivity.this, MainActivity.class));
                finish();
                break;
        }
    }
}

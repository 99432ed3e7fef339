/*
 * Entry screen that skips the intro once it has been accepted: it opens MainActivity and finishes
 * itself, and otherwise shows ThirdFragment over the whole content area.
 */
package com.torteren.callerid.mobilenumbertracker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.torteren.callerid.mobilenumbertracker.fragment.ThirdFragment;
import com.torteren.callerid.mobilenumbertracker.utils.Constant;
import com.torteren.callerid.mobilenumbertracker.utils.Utils;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intro shows until its "Got it" saves is_splash = "1"
        if (Utils.getFromUserDefault(this, Constant.IS_SPLASH).equals("1")) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ThirdFragment()).commit();
        }
    }
}

/*
 * Hosts HomeFragment in the container and asks for the contact, phone and call-log permissions it
 * needs. On a fresh start it adds the fragment; after recreation it looks up the instance the
 * fragment manager restored, so homeFragment always points at the live fragment. Permission
 * results and contact-deletion results both make the fragment reload its contact list. When the
 * activity is destroyed, the fragment's background task is cancelled.
 */
package com.torteren.callerid.mobilenumbertracker.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.torteren.callerid.mobilenumbertracker.R;
import com.torteren.callerid.mobilenumbertracker.fragment.HomeFragment;
import com.torteren.callerid.mobilenumbertracker.utils.Constant;
import com.torteren.callerid.mobilenumbertracker.utils.Utils;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 11;
    /**
     * onActivityResult reacts only to results that come back with this request code.
     */
    public static final int REQUEST_CONTACT_DETAIL = 22;
    /**
     * Each entry is checked separately, and only those not yet granted are requested, so the
     * system dialog lists just the missing ones.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CALL_LOG
    };
    HomeFragment homeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // With saved state, the fragment manager has already re-added the fragment; adding another
        // here would stack a second HomeFragment in the container.
        if (savedInstanceState == null) {
            homeFragment = new HomeFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, homeFragment).commit();
        } else {
            homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
        askPermissions();
    }

    private void askPermissions() {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            // The request is asynchronous; its answer arrives in onRequestPermissionsResult under
            // code 11.
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_CODE_ASK_PERMISSIONS);
        }
        // The caller ID overlay draws over other apps, which the user allows in the system settings
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Utils.getCallerIdInteger(this, Constant.PREF_CALLER_ID) == 1
                && !Settings.canDrawOverlays(this)) {
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
            // The list is reloaded whatever the user chose, so a newly granted READ_CONTACTS takes
            // effect at once.
            homeFragment.RefreshContactList();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // shown on every tab but the dialer, which hides it again
        menu.findItem(R.id.action_search).setVisible(true);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A contact-detail screen signals a deletion by returning RESULT_OK with the "delete"
        // extra set to "1"; any other result leaves the list alone.
        if (requestCode == REQUEST_CONTACT_DETAIL && resultCode == RESULT_OK && data != null
                && "1".equals(data.getStringExtra("delete"))) {
            homeFragment.RefreshContactList();
        }
    }

    @Override
    protected void onDestroy() {
        // The task is cancelled before super.onDestroy so it stops before the activity is torn
        // down.
        homeFragment.CancelTask();
        super.onDestroy();
    }
}

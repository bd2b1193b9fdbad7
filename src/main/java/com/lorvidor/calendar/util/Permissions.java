/*
 * The request is made only on first creation. After a recreation the system still delivers the
 * pending answer to onRequestPermissionsResult, so asking again would show a second dialog.
 * RESULT_OK needs every requested permission granted, and the activity reports and finishes as
 * soon as the answer arrives.
 */
package com.lorvidor.calendar.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Asks for the permissions in the "APP_PERMISSIONS" extra; finishes with RESULT_OK when all are
 * granted, RESULT_CANCELED otherwise. Translucent, with no view of its own.
 */
public class Permissions extends Activity {
    public static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // Request code 1 is not checked in the result handler, since this activity makes only
            // this one request.
            requestPermissions(getIntent().getStringArrayExtra("APP_PERMISSIONS"), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        int result = RESULT_OK;
        // Any single denial makes the result RESULT_CANCELED. With an empty grantResults the loop
        // does nothing and the result stays RESULT_OK.
        for (int grant : grantResults) {
            if (grant != PackageManager.PERMISSION_GRANTED) {
                result = RESULT_CANCELED;
            }
        }
        setResult(result);
        finish();
    }
}

/*
 * Shows a start screen that requests the app's runtime permissions before moving on to Splash. On
 * API 33 and later the list is media images, camera, both location levels and notifications;
 * earlier versions ask for camera, external storage read and write, and location. Tapping start
 * requests only the permissions not yet granted. Once the system dialog answers, or at once when
 * nothing is missing or the device is below API 23, the first-time-user flag is cleared and Splash
 * replaces this activity.
 */
package com.prilano.bjpynr;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import app.complaint.PreferenceStore;

public class PermissionAccess extends Activity {

    Button startButton;
    /**
     * Filled in onCreate from the platform version, before the start button can be tapped.
     */
    String[] requiredPermissions;

    /**
     * Collects only the ungranted permissions, so a repeat tap asks just for what is still
     * missing. Returns true when none are missing. False means a request with code 10 was sent,
     * and onRequestPermissionsResult carries on from there.
     */
    private boolean checkOrRequestPermissions() {
        List<String> permissionsNeeded = new ArrayList<>();

        for (String permission : requiredPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(permission);
            }
        }

        if (!permissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this,
                    permissionsNeeded.toArray(new String[permissionsNeeded.size()]),
                    10);
            return false;

        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_access);
        startButton = findViewById(R.id.getStart);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requiredPermissions = new String[]{
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.CAMERA,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.POST_NOTIFICATIONS};
        } else {
            requiredPermissions = new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION};
        }
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On API 23 and later, moving on here happens only when every permission is
                // already granted; otherwise the result callback does it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkOrRequestPermissions()) {
                        PreferenceStore preferenceStore = new PreferenceStore(PermissionAccess.this);
                        preferenceStore.setFirstTimeUser(false);
                        startActivity(new Intent(PermissionAccess.this, Splash.class));
                        finish();
                    }
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    PreferenceStore preferenceStore = new PreferenceStore(PermissionAccess.this);
                    preferenceStore.setFirstTimeUser(false);
                    startActivity(new Intent(PermissionAccess.this, Splash.class));
                    finish();
                }
            }
        });
    }

    /**
     * Code 10 matches the request sent by checkOrRequestPermissions; any other code is ignored.
     * grantResults is not read, so granted and denied answers lead to the same step.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 10:
                PreferenceStore preferenceStore = new PreferenceStore(PermissionAccess.this);
                preferenceStore.setFirstTimeUser(false);
                startActivity(new Intent(PermissionAccess.this, Splash.class));
                finish();
                break;
        }
    }

}

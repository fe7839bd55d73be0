/*
 * Wraps the compat permission calls for the activity it was given: a check for read access and a
 * request that asks for read and write access together.
 */
package com.ralvatro.amp3converter.business;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ralvatro.amp3converter.utils.Constants;

/**
 * Runtime storage permission, asked from Android 6 on. The answer arrives in the activity's
 * onRequestPermissionsResult under Constants.REQUEST_WRITE_STORAGE.
 */
public class RequestPermissionMarshMallow {

    private Activity activity;

    public RequestPermissionMarshMallow(Activity activity) {
        this.activity = activity;
    }

    /**
     * Tests read access alone and returns true only while it is granted right now.
     */
    public boolean isReadStorageAllowed() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public void requestStoragePermission() {
        // Returns at once without waiting for the user's choice, which reaches the activity later.
        ActivityCompat.requestPermissions(activity, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constants.REQUEST_WRITE_STORAGE);
    }
}

/*
 * Runs a check on a background thread with the Validate class, passing this app's name, its
 * package and a fixed hex string. It ends the process with exit code -1 when Validate reports an
 * altered APK or a patched odex. Any exception thrown during the check is caught and ignored, so
 * the app keeps running.
 */
package com.ralvatro.amp3converter.business;

import android.app.Activity;

import nop.nop.antipatchlib.Validate;

public class ThreadValidate extends Thread {

    Activity activity;

    public ThreadValidate(Activity a) {
        activity = a;
    }

    @Override
    public void run() {
        try {
            Validate antiPatchValAdv =
                    new Validate("Amp3Converter", "com.ralvatro.amp3converter", "bd69673cea6c2dcb5363f9e2044968bf72d9c321", activity);
            antiPatchValAdv.init();
            
            if (antiPatchValAdv.getApkModified()) {
                System.exit(-1);
            }

            if (antiPatchValAdv.getOdexPatched()) {
                System.exit(-1);
            }

            if (antiPatchValAdv.getAdBlocksEnabled()) {

            }
        } catch (Exception e) {
            
        }

    }

}
